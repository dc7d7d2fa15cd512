/*
 * Checks the legacy LIMO API: LIMOSDK.init starts the Velmera SDK, and the LIMO interstitial,
 * splash and unified native classes load, show and forward events through the same stub platforms.
 * Callbacks append short strings to one events list; initDemo initializes with the demo app, waits
 * until CSJ is ready, clears the init event and creates the activity the ads use. Tests that need
 * ads call initDemo first; the two init tests and the missing space id test do not.
 */
package com.velmera.media.old;

import static com.velmera.TestSupport.await;
import static com.velmera.TestSupport.click;
import static com.velmera.TestSupport.platform;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.velmera.media.old.ad.interstitial.LIMOInterstitialAd;
import com.velmera.media.old.ad.interstitial.LIMOInterstitialLoadEventListener;
import com.velmera.media.old.ad.splash.LIMOSplashAd;
import com.velmera.media.old.ad.splash.LIMOSplashLoadEventListener;
import com.velmera.media.old.ad.unified.LIMOUnifiedNativeAd;
import com.velmera.media.old.ad.unified.LIMOUnifiedNativeLoadEventListener;
import com.velmera.media.old.common.LIMOError;
import com.velmera.media.old.config.LIMORequestParameters;
import com.velmera.media.old.init.LIMOInitConfig;
import com.velmera.media.old.init.inter.ILIMOInitCallback;
import com.velmera.sdk.VelmeraSdk;
import com.velmera.stubs.StubAdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LegacyApiTest {

    private Activity activity;
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Reports init success, or the failure code, into events.
     */
    private final ILIMOInitCallback initCallback = new ILIMOInitCallback() {
        public void onInitSuccess() { events.add("init"); }
        public void onInitFailed(LIMOError error) { events.add("initFailed " + error.getCode()); }
    };

    /**
     * Skip and video callbacks are ignored, so only load, show, click and dismiss appear in the
     * interstitial test's expected list.
     */
    private final LIMOInterstitialLoadEventListener interstitialListener = new LIMOInterstitialLoadEventListener() {
        public void onLimoSkippedAd() { }
        public void onLimoAdLoaded() { events.add("loaded"); }
        public void onLimoAdFailed(LIMOError error) { events.add("failed " + error.getCode()); }
        public void onLimoAdShow() { events.add("show"); }
        public void onLimoAdClicked() { events.add("clicked"); }
        public void onLimoAdDismiss() { events.add("dismiss"); }
        public void onLimoVideoPlayStart() { }
        public void onLimoVideoPlayEnd() { }
    };

    @Before
    public void setUp() throws Exception {
        // Only the stub server is started; each test initializes, if at all, through LIMOSDK.
        StubAdServer.start();
    }

    private void initDemo() {
        LIMOSDK.init(RuntimeEnvironment.getApplication(), new LIMOInitConfig("demo-app"), initCallback);
        // Waiting for CSJ to be initialized too makes sure the loads that follow find the platform
        // ready.
        await(() -> events.contains("init") && platform("CSJ") != null && platform("CSJ").isInitialized());
        // Cleared so the init event does not show up in the exact lists the tests compare.
        events.clear();
        // the SDK follows the activities started after it
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initStartsTheVelmeraSdk() {
        LIMOInitConfig config = new LIMOInitConfig("demo-app");
        LIMOSDK.init(RuntimeEnvironment.getApplication(), config, initCallback);
        await(() -> !events.isEmpty());

        assertEquals("init", events.get(0));
        // The legacy version is the Velmera SDK's VERSION, and the config and application context
        // are kept as given.
        assertEquals(VelmeraSdk.VERSION, LIMOSDK.getSdkVersion());
        assertSame(config, LIMOSDK.getInitConfig());
        assertSame(RuntimeEnvironment.getApplication(), LIMOSDK.getContext());
    }

    @Test
    public void initWithoutAnAppIdFails() {
        LIMOSDK.init(RuntimeEnvironment.getApplication(), new LIMOInitConfig(null), initCallback);
        // The failure code is the test's only check; it passes once the initFailed event appears.
        await(() -> events.contains("initFailed -5203"));
    }

    @Test
    public void interstitialForwardsLoadShowClickAndDismiss() {
        initDemo();
        LIMOInterstitialAd ad = new LIMOInterstitialAd(activity, new LIMORequestParameters("inter_main"), interstitialListener);
        ad.loadAd();
        await(() -> events.contains("loaded"));
        ad.showAd();
        await(() -> events.contains("show"));
        click(activity, "stub-ad");
        click(activity, "stub-ad-close");
        await(() -> events.contains("dismiss"));

        // The exact list proves each callback fired once and in order.
        assertEquals(List.of("loaded", "show", "clicked", "dismiss"), events);
    }

    @Test
    public void aMissingSpaceIdFailsWithMinusOne() {
        // Run without initDemo, with the application context and a null space id; the events list
        // is asserted right away, so the failure must be reported before loadAd returns.
        new LIMOInterstitialAd(RuntimeEnvironment.getApplication(), new LIMORequestParameters(null), interstitialListener).loadAd();

        assertEquals(List.of("failed -1"), events);
    }

    @Test
    public void splashShowsInTheGivenContainer() {
        initDemo();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        LIMOSplashAd ad = new LIMOSplashAd(activity, new LIMORequestParameters("splash_main"), new LIMOSplashLoadEventListener() {
            public void onLimoAdLoaded(boolean isPreSplash) { events.add("loaded"); }
            public void onLimoAdFailed(LIMOError error) { events.add("failed " + error.getCode()); }
            public void onLimoAdShow() { events.add("show"); }
            public void onLimoAdClicked() { events.add("clicked"); }
            public void onLimoAdDismiss(String clickId) { events.add("dismiss"); }
            public void onSportsEventShow() { }
            public void onSportsEventClick(boolean isAutoClick, String clickId) { }
            public void onAdDisplayedFailed(LIMOError error) { events.add("displayFailed " + error.getCode()); }
        });
        ad.loadAd();
        await(() -> events.contains("loaded"));
        // The splash is shown in the container given to show, where the stub ad view is then
        // found.
        ad.show(container);
        await(() -> events.contains("show"));

        assertNotNull(container.findViewWithTag("stub-ad"));
    }

    @Test
    public void unifiedNativeLoadsAndIsReleasedOnDestroy() {
        initDemo();
        LIMOUnifiedNativeAd ad = new LIMOUnifiedNativeAd(activity, new LIMORequestParameters("native_main"), new LIMOUnifiedNativeLoadEventListener() {
            public void onLimoAdLoad() { events.add("load"); }
            public void onLimoAdFailed(LIMOError error) { events.add("failed " + error.getCode()); }
        });
        ad.loadAd();
        await(() -> events.contains("load"));

        // After load the ad is ready and carries the CSJ native title; destroy must clear both at
        // once, since the checks after it do not wait.
        assertTrue(ad.isAdReady());
        assertEquals("CSJ native csj-native", ad.getNativeAd().getTitle());
        ad.destroy();
        assertFalse(ad.isAdReady());
        assertNull(ad.getNativeAd());
    }
}
