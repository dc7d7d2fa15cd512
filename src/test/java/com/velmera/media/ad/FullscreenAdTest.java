/*
 * Checks interstitial, rewarded and app-open ads from load to close against the stub server, plus
 * failure cases and how bids are settled. Each test loads through the shared RecordingListener and
 * waits on its events; the click helper taps the stub views by tag. Tests that change shared
 * state, such as the SDK configuration, the forbidden platform list or the running server, restore
 * it in a finally block before asserting, so later tests start from the demo setup.
 */
package com.velmera.media.ad;

import static com.velmera.TestSupport.await;
import static com.velmera.TestSupport.click;
import static com.velmera.TestSupport.platform;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.velmera.RecordingListener;
import com.velmera.TestSupport;
import com.velmera.media.VelmeRaLossInfo;
import com.velmera.media.VelmeRaPlatform;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.sdk.VelmeraSdk;
import com.velmera.sdk.VelmeraSdkConfiguration;
import com.velmera.stubs.StubAdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FullscreenAdTest {

    private StubAdServer server;
    private Activity activity;
    /**
     * One listener per test instance; its loaded field and events list record what the ad
     * reported.
     */
    private final RecordingListener listener = new RecordingListener();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startDemo();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void interstitialLoadsTheServersWinnerShowsAndReportsClickAndClose() {
        // Counted first so the checks below can pick out the single bidding request this load
        // makes.
        int requests = server.biddingRequests().size();
        VelmeraInterstitial ad = new VelmeraInterstitial("inter_main", activity);
        ad.setAdListener(listener);
        ad.loadAd();
        await(() -> listener.loaded != null);
        assertEquals("CSJ", listener.loaded.getAdPlatform());
        assertEquals(2.5, listener.loaded.getPrice(), 0);
        assertEquals(requests + 1, server.biddingRequests().size());
        // That request lists two platforms for inter_main.
        assertEquals(2, server.biddingRequests().get(requests).getAsJsonArray("platforms").size());

        ad.showAd();
        await(() -> listener.has("displayed CSJ"));
        click(activity, "stub-ad");
        await(() -> listener.has("clicked CSJ"));
        click(activity, "stub-ad-close");
        await(() -> listener.has("hidden CSJ"));
        // Closing removes the stub ad view from the window.
        assertEquals(null, activity.getWindow().getDecorView().findViewWithTag("stub-ad"));
    }

    @Test
    public void rewardedRewardsTheUserOnClose() {
        VelmeraRewarded ad = new VelmeraRewarded("reward_main", activity);
        ad.setAdListener(listener);
        ad.loadAd();
        await(() -> listener.loaded != null);
        ad.showAd();
        await(() -> listener.has("displayed CSJ"));
        click(activity, "stub-ad");
        click(activity, "stub-ad-close");
        await(() -> listener.has("hidden CSJ"));

        // Checked by position in events: the reward must precede hidden.
        assertTrue(listener.events.indexOf("reward CSJ") < listener.events.indexOf("hidden CSJ"));
        assertTrue(listener.has("clicked CSJ"));
    }

    @Test
    public void appOpenShowsInTheGivenContainer() {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        VelmeraAppOpen ad = new VelmeraAppOpen("splash_main");
        ad.setAdListener(listener);
        ad.loadAd();
        await(() -> listener.loaded != null);
        // App-open ads show in the container passed to showAd rather than over the activity.
        ad.showAd(container);
        await(() -> listener.has("displayed CSJ"));

        assertNotNull(container.findViewWithTag("stub-ad"));
        click(activity, "stub-ad");
        click(activity, "stub-ad-close");
        await(() -> listener.has("hidden CSJ"));
        assertTrue(listener.has("clicked CSJ"));
    }

    @Test
    public void loadBeforeInitFailsWithNotInitialized() {
        VelmeraSdkConfiguration started = VelmeraSdkConfiguration.Instance;
        // A fresh configuration makes the SDK look uninitialized; the demo one is put back in
        // finally, before the assertion, so a failure cannot leave it swapped.
        VelmeraSdkConfiguration.Instance = new VelmeraSdkConfiguration();
        try {
            VelmeraInterstitial ad = new VelmeraInterstitial("inter_main", activity);
            ad.setAdListener(listener);
            ad.loadAd();
            await(() -> !listener.events.isEmpty());
        } finally {
            VelmeraSdkConfiguration.Instance = started;
        }
        assertEquals("loadFail " + VelmeraAdapterError.ERROR_CODE_NOT_INITIALIZED, listener.events.get(0));
    }

    @Test
    public void unknownPositionFailsWithBadRequest() {
        VelmeraRewarded ad = new VelmeraRewarded("no_such_position", activity);
        ad.setAdListener(listener);
        ad.loadAd();
        await(() -> !listener.events.isEmpty());

        assertEquals("loadFail " + VelmeraAdapterError.ERROR_CODE_BAD_REQUEST, listener.events.get(0));
    }

    @Test
    public void withTheBiddingServerDownTheHighestLocalBidWins() throws Exception {
        // With the stub server stopped no bid can come from the server, so only local bids decide;
        // the finally starts the stub server again for later tests.
        server.stop();
        try {
            VelmeraInterstitial ad = new VelmeraInterstitial("inter_top", activity);
            ad.setAdListener(listener);
            ad.loadAd();
            await(() -> listener.loaded != null);
        } finally {
            StubAdServer.start();
        }
        assertEquals("Mintegral", listener.loaded.getAdPlatform());
    }

    @Test
    public void aLowerLocalBidAboveTheTopBidRoundedDownDoesNotWin() throws Exception {
        // Mintegral 3.1 x 0.7 = 2.17 first, then CSJ 2.5 x 0.85 = 2.125
        server.stop();
        try {
            VelmeraAppOpen ad = new VelmeraAppOpen("splash_top");
            ad.setAdListener(listener);
            ad.loadAd();
            await(() -> listener.loaded != null);
        } finally {
            StubAdServer.start();
        }
        // Mintegral's 2.17 must win even though CSJ's 2.125 is above 2.17 rounded down to one
        // decimal, 2.1.
        assertEquals("Mintegral", listener.loaded.getAdPlatform());
    }

    @Test
    public void aForbiddenPlatformIsLeftOut() {
        // Forbidding CSJ, the inter_main winner in the first test, leaves Admob as the winner; the
        // list is cleared with null in finally.
        VelmeraSdk.getInstance(activity).getSetting().setForbidShowPlatformList(List.of(VelmeRaPlatform.CSJ));
        try {
            VelmeraInterstitial ad = new VelmeraInterstitial("inter_main", activity);
            ad.setAdListener(listener);
            ad.loadAd();
            await(() -> listener.loaded != null);
        } finally {
            VelmeraSdk.getInstance(activity).getSetting().setForbidShowPlatformList(null);
        }
        assertEquals("Admob", listener.loaded.getAdPlatform());
    }

    @Test
    public void showAfterDestroyFails() {
        VelmeraInterstitial ad = new VelmeraInterstitial("inter_main", activity);
        ad.setAdListener(listener);
        ad.loadAd();
        await(() -> listener.loaded != null);
        ad.destroy();
        // The listener is attached again after destroy so the show failure is recorded.
        ad.setAdListener(listener);
        ad.showAd();
        await(() -> listener.events.size() > 1);

        // Index 1 because the load event is index 0; the failure code is 1000 and no stub view is
        // added.
        assertEquals("displayFail 1000", listener.events.get(1));
        assertEquals(null, activity.getWindow().getDecorView().findViewWithTag("stub-ad"));
    }

    @Test
    public void bidResultsReachTheAdapters() {
        VelmeraInterstitial ad = new VelmeraInterstitial("inter_top", activity);
        ad.setAdListener(listener);
        ad.loadAd();
        // Waits for both the load and a first CSJ bid callback before checking it.
        await(() -> listener.loaded != null && !platform("CSJ").bidCallbacks.isEmpty());
        // the loser hears the winner's price (the winner's label is no constant name)
        assertTrue(platform("CSJ").bidCallbacks.contains("csj-inter-2 loss 3.1"));

        // Notices sent through the ad reach Mintegral, the inter_top winner, as win and loss
        // entries carrying the given prices.
        ad.winNotice(4.2);
        ad.lossNotice(new VelmeRaLossInfo(VelmeRaPlatform.Admob, 5.0));
        assertTrue(platform("Mintegral").bidCallbacks.contains("mintegral-inter win 4.2"));
        assertTrue(platform("Mintegral").bidCallbacks.contains("mintegral-inter loss 5.0"));
    }
}
