/*
 * Robolectric tests of the SDK's ad screens and dialogs: the landing-page activity and its title
 * bar, the rewarded activity's delegate lifecycle, the download and confirm dialogs on
 * fragment-based and plain activities and after recreation, lookup of resources by name, the file
 * provider's URIs and the close broadcast receiver. Listeners in the code under test append names
 * to events, and each test asserts the exact order. Dialogs that go through a FragmentManager are
 * only shown once the main looper runs the pending transaction, so those tests call idle before
 * reading the dialog. The resource provider lives in a static singleton and is reset after every
 * test.
 */
package com.velmera.adx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.velmera.AxCloseReceiver;
import com.velmera.adx.activity.RewardedVideoActivity;
import com.velmera.adx.activity.WebViewActivity;
import com.velmera.adx.provider.AdxProviderManager;
import com.velmera.adx.provider.IResourceProvider;
import com.velmera.adx.provider.IRewardedVideoDelegate;
import com.velmera.adx.provider.VelmeraFileProvider;
import com.velmera.adx.util.ResUtils;
import com.velmera.adx.view.TitleView;
import com.velmera.adx.view.dialog.AdDownloadDialog;
import com.velmera.adx.view.dialog.AxConfirmDialog;
import com.velmera.adx.view.dialog.AxConfirmDialogListener;
import com.velmera.adx.view.dialog.AxConfirmDialogSZXD;
import com.velmera.adx.view.webview.GWebView;
import com.velmera.sdk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdxUiTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Records callback names in arrival order. JUnit makes a new instance per test, so the list
     * starts empty each time.
     */
    private final List<String> events = new ArrayList<>();

    @After
    public void tearDown() {
        // The provider is held by a process-wide singleton. Left set, the proxy from the resource
        // test would make later name lookups in other tests return 0.
        AdxProviderManager.getInstance().setResourceProvider(null);
    }

    private static void idle() {
        // Runs every task due now, such as the fragment transaction that DialogFragment.show
        // commits, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The theme has to be set before setup runs onCreate, because the AppCompat dialogs need an
     * AppCompat theme on their activity.
     */
    private static <T extends Activity> T themed(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        return controller.setup().get();
    }

    /**
     * Shared by both download-dialog tests, so confirm, cancel and error all land in the same
     * events list.
     */
    private final AxConfirmDialogSZXD.AxConfirmDialogListener downloadListener = new AxConfirmDialogSZXD.AxConfirmDialogListener() {
        public void onConfirm() { events.add("confirm"); }
        public void onCancel() { events.add("cancel"); }
        public void onError() { events.add("error"); }
    };

    @Test
    public void webViewActivityShowsThePageUnderItsTitleBar() {
        // open only starts the activity. The test takes the recorded intent so that the activity
        // is built with the extras open put into it.
        WebViewActivity.open(app, "https://ads.example/landing");
        Intent intent = shadowOf(app).getNextStartedActivity();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The content's first child is expected to hold the title bar at index 0 and the web view
        // at index 1, so this child order is part of what is tested.
        ViewGroup container = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        TitleView title = (TitleView) container.getChildAt(0);
        GWebView web = (GWebView) container.getChildAt(1);
        assertEquals("https://ads.example/landing", shadowOf(web).getLastLoadedUrl());

        // Refresh reloads the page and starts an animation on the button, and finishing the page
        // load clears that animation.
        title.getmRefreshButton().performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertNotNull(title.getmRefreshButton().getAnimation());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://ads.example/landing");
        assertNull(title.getmRefreshButton().getAnimation());

        // Back moves back in the page history when the web view can go back; otherwise it finishes
        // the activity.
        shadowOf(web).setCanGoBack(true);
        title.getmBackButton().performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        title.getmBackButton().performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rewardedVideoActivityRunsItsDelegate() {
        // The delegate is registered under key 7, and the activity looks it up from the same
        // number in its intent extra.
        RewardedVideoActivity.registerDelegate(7, new IRewardedVideoDelegate() {
            public void attach(Activity activity) { events.add("attach"); }
            public void onCreate(Bundle savedInstanceState) { events.add("create"); }
            public void onResume() { events.add("resume"); }
            public void onPause() { events.add("pause"); }
            public void onStop() { events.add("stop"); }
            public void onDestroy() { events.add("destroy"); }
            public void onBackPressed() { events.add("back"); }
        });
        Intent intent = new Intent(app, RewardedVideoActivity.class).putExtra(RewardedVideoActivity.DELEGATE_KEY, 7);
        ActivityController<RewardedVideoActivity> controller = Robolectric.buildActivity(RewardedVideoActivity.class, intent).setup();
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // The pause, stop and destroy from the controller, and the back press, all reach the
        // delegate, after attach, create and resume in that order.
        assertEquals(List.of("attach", "create", "resume", "back", "pause", "stop", "destroy"), events);

        // A second activity given key 7 finishes right away, so the earlier registration does not
        // carry over to a later activity.
        RewardedVideoActivity orphan = Robolectric.buildActivity(RewardedVideoActivity.class,
                new Intent(app, RewardedVideoActivity.class).putExtra(RewardedVideoActivity.DELEGATE_KEY, 7)).setup().get();
        assertTrue(orphan.isFinishing());
    }

    /**
     * The tabs map to the show arguments as follows: the first tab opens on the authority URL,
     * tab2 loads the privacy URL and tab3 loads the app URL.
     */
    private void checkDownloadDialog(Dialog dialog) {
        WebView web = dialog.findViewById(R.id.webview);
        // tabs: authority, privacy, app info
        assertEquals("https://ads.example/authority", shadowOf(web).getLastLoadedUrl());
        dialog.findViewById(R.id.tab2).performClick();
        assertEquals("https://ads.example/privacy", shadowOf(web).getLastLoadedUrl());
        dialog.findViewById(R.id.tab3).performClick();
        assertEquals("https://ads.example/app", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void downloadDialogOnAFragmentActivityConfirmsAndStartsTheDownload() {
        FragmentActivity activity = themed(FragmentActivity.class);
        // On a FragmentActivity the dialog is a DialogFragment tagged "AxConfirmDialog" that
        // appears only after idle runs the transaction.
        AdDownloadDialog.show(activity, "Demo", "https://ads.example/app", "https://ads.example/authority",
                "https://ads.example/privacy", () -> events.add("download"), downloadListener);
        idle();
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AxConfirmDialog")).getDialog();
        // The title is built from the app name passed to show, here "Demo".
        assertEquals("是否开始下载Demo？", ((android.widget.TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        checkDownloadDialog(dialog);

        dialog.findViewById(R.id.btn_download).performClick();
        idle();
        // The download action runs before the listener's onConfirm, and the dialog is dismissed
        // afterwards.
        assertEquals(List.of("download", "confirm"), events);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void downloadDialogOnAPlainActivityUsesTheSameTabsAndCancels() {
        // A plain Activity has no support fragment manager, so the dialog is shown directly and is
        // readable at once as the latest dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdDownloadDialog.show(activity, null, "https://ads.example/app", "https://ads.example/authority",
                "https://ads.example/privacy", () -> events.add("download"), downloadListener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        checkDownloadDialog(dialog);

        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals(List.of("cancel"), events);
        assertFalse(dialog.isShowing());

        // Given the Application instead of an activity, and null URLs and action, show shows
        // nothing and reports onError.
        AdDownloadDialog.show(app, null, null, null, null, null, downloadListener);
        assertEquals(List.of("cancel", "error"), events);
    }

    private final AxConfirmDialogListener confirmListener = new AxConfirmDialogListener() {
        public void onConfirm() { events.add("confirm"); }
        public void onCancel() { events.add("cancel"); }
        public void onError() { events.add("error"); }
    };

    @Test
    public void confirmDialogOnAFragmentActivityAsksToConfirm() {
        FragmentActivity activity = themed(FragmentActivity.class);
        AxConfirmDialog confirm = new AxConfirmDialog("下载提示", "是否下载？");
        confirm.setAxConfirmDialogListener(confirmListener);
        confirm.show(activity);
        idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) confirm.getDialog();
        Button positive = dialog.getButton(Dialog.BUTTON_POSITIVE);
        // Hosted on a FragmentActivity the positive button reads "确认"; hosted on a plain activity,
        // as a later test shows, it reads "下载".
        assertEquals("确认", positive.getText().toString());
        assertEquals("取消", dialog.getButton(Dialog.BUTTON_NEGATIVE).getText().toString());
        positive.performClick();
        idle();
        assertEquals(List.of("confirm"), events);

        // An empty title makes the dialog throw once its pending transaction runs, so the
        // exception comes out of idle and not out of show.
        new AxConfirmDialog("", "是否下载？").show(activity);
        assertThrows(RuntimeException.class, AdxUiTest::idle);
    }

    @Test
    public void dialogsComeBackWithTheirTextsWhenTheActivityIsRecreated() {
        // The rebuilt activity gets its theme from the package manager, because themed only sets
        // the theme on the first instance. This entry gives the recreated FragmentActivity the
        // AppCompat theme.
        ActivityInfo info = new ActivityInfo();
        info.name = FragmentActivity.class.getName();
        info.packageName = app.getPackageName();
        info.theme = androidx.appcompat.R.style.Theme_AppCompat_Light;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        AdDownloadDialog.show(controller.get(), "Demo", "https://ads.example/app", "https://ads.example/authority",
                "https://ads.example/privacy", null, downloadListener);
        new AxConfirmDialog("下载提示", "是否下载？").show(controller.get());
        idle();

        // Recreation destroys the activity and restores its fragments from saved state, so both
        // dialogs have to rebuild their texts from what they saved.
        controller.recreate();
        idle();
        FragmentManager manager = controller.get().getSupportFragmentManager();
        // Tags as the code uses them: the download dialog is found under "AxConfirmDialog" and the
        // confirm dialog under "DownloadDialog".
        Dialog download = ((DialogFragment) manager.findFragmentByTag("AxConfirmDialog")).getDialog();
        assertEquals("是否开始下载Demo？", ((TextView) download.findViewById(R.id.dialog_title)).getText().toString());
        Dialog confirm = ((DialogFragment) manager.findFragmentByTag("DownloadDialog")).getDialog();
        assertEquals("是否下载？", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void confirmDialogOnAnotherContextOffersDownload() {
        // A plain Activity with an AppCompat theme takes the direct-dialog path, and there the
        // positive button offers "下载".
        Activity activity = themed(Activity.class);
        AxConfirmDialog confirm = new AxConfirmDialog("下载提示", "是否下载？");
        confirm.setAxConfirmDialogListener(confirmListener);
        confirm.show(activity);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("下载", dialog.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(List.of("cancel"), events);
    }

    @Test
    public void resourcesAreFoundByNameWithAndWithoutAProvider() {
        // With no provider set, names resolve through the app's own resources.
        assertEquals(R.id.txt_title, ResUtils.getId(app, "txt_title"));
        assertEquals(R.drawable.lm_icon_shake, ResUtils.getDrawableId(app, "lm_icon_shake"));
        View notify = ResUtils.inflate(app, "lm_view_notify", null, false);
        assertNotNull(notify.findViewById(R.id.view_splash_half_screen_top_system_window_title));

        // The proxy answers every provider call: args[1] is taken as the resource name, which
        // gives the countdown layout's id for "lm_view_countdown" and 0 for everything else.
        IResourceProvider provider = (IResourceProvider) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IResourceProvider.class},
                (proxy, method, args) -> "lm_view_countdown".equals(args[1]) ? R.layout.lm_view_countdown : 0);
        AdxProviderManager.getInstance().setResourceProvider(provider);
        // Once a provider is set, ResUtils takes its answer even for a name that exists in R, so
        // txt_title yields 0.
        assertEquals(0, ResUtils.getId(app, "txt_title"));
        assertNotNull(ResUtils.inflate(app, "lm_view_countdown", null, false).findViewById(R.id.btn_cancel));
    }

    @Test
    public void fileProviderGivesAContentUriForItsFiles() throws Exception {
        // The authority is read from the provider's manifest entry, so the expected URI follows
        // whatever the manifest declares.
        String authority = app.getPackageManager()
                .getProviderInfo(new ComponentName(app, VelmeraFileProvider.class), 0).authority;
        File apk = new File(app.getCacheDir(), "module.apk");
        assertTrue(apk.createNewFile());

        Uri uri = FileProvider.getUriForFile(app, authority, apk);
        // velmera_cache is the path name under which the provider exposes files in the cache
        // directory, so module.apk appears as /velmera_cache/module.apk.
        assertEquals("content://" + authority + "/velmera_cache/module.apk", uri.toString());
    }

    @Test
    public void closeReceiverCallsItsListenerOnTheCloseAction() {
        AxCloseReceiver receiver = new AxCloseReceiver(() -> events.add("close"));
        // The receiver is not exported, so the matching broadcast below names the app's package to
        // be delivered. The "other.action" broadcast is dropped by the filter.
        app.registerReceiver(receiver, new IntentFilter(AxCloseReceiver.ACTION_AX_CLOSE), Context.RECEIVER_NOT_EXPORTED);
        app.sendBroadcast(new Intent("other.action"));
        app.sendBroadcast(new Intent(AxCloseReceiver.ACTION_AX_CLOSE).setPackage(app.getPackageName()));
        idle();
        assertEquals(List.of("close"), events);
    }
}
