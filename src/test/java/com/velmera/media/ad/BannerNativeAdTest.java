/*
 * Checks banners and native ads against the demo stub server and stub platforms. Every listener
 * callback is appended to the shared events list, which the tests read in order; banner() loads a
 * banner unit and returns once the first event arrives. One test drives the main looper by hand to
 * destroy a banner between the CSJ adapter hearing of its win and the posted success running, and
 * checks that nothing reaches the listener. The native tests bind app views, click them and check
 * impression, click and server logs, including an overseas native that reports one impression
 * across two renders.
 */
package com.velmera.media.ad;

import static com.velmera.TestSupport.await;
import static com.velmera.TestSupport.awaitLog;
import static com.velmera.TestSupport.click;
import static com.velmera.TestSupport.platform;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmera.TestSupport;
import com.velmera.core.wrapper.AdBannerWrapper;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraBannerListener;
import com.velmera.media.VelmeraError;
import com.velmera.media.nativeAd.VelmeraNativeAd;
import com.velmera.media.nativeAd.VelmeraNativeAdView;
import com.velmera.media.nativeAd.VelmeraNativeEventListener;
import com.velmera.media.nativeOverseas.AdNativeAd;
import com.velmera.media.nativeOverseas.AdNativeAdView;
import com.velmera.media.nativeOverseas.AdNativeEventListener;
import com.velmera.media.nativeOverseas.AdNativePrepareInfo;
import com.velmera.media.nativeOverseas.NativeVelmeraLoadListener;
import com.velmera.stubs.StubAdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BannerNativeAdTest {

    private StubAdServer server;
    private Activity activity;
    /**
     * A copy-on-write list lets callbacks add entries while the test polls and reads it, without
     * locking.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startDemo();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private final VelmeraBannerListener bannerListener = new VelmeraBannerListener() {
        public void onBannerLoad(VelmeraAdInfo adInfo) { events.add("load " + adInfo.getAdPlatform()); }
        public void onBannerFail(String adUnitId, VelmeraError error) { events.add("fail " + error.getCode()); }
        public void onBannerShow(VelmeraAdInfo adInfo) { events.add("show " + adInfo.getAdPlatform()); }
        public void onBannerClose(VelmeraAdInfo adInfo) { events.add("close " + adInfo.getAdPlatform()); }
        public void onBannerClicked(VelmeraAdInfo adInfo) { events.add("click " + adInfo.getAdPlatform()); }
    };

    private final NativeVelmeraLoadListener nativeListener = new NativeVelmeraLoadListener() {
        public void onNativeAdLoaded(VelmeraNativeAd nativeAd) { events.add("loaded " + nativeAd.getTitle()); }
        public void onNativeAdLoadFail(VelmeraError error) { events.add("fail " + error.getCode()); }
    };

    /**
     * The banner is attached to the activity before loading; the helper returns on the first
     * callback of any kind, so callers check events.get(0) to tell load from fail.
     */
    private VelmeraBannerView banner(String unitId) {
        VelmeraBannerView banner = new VelmeraBannerView(activity);
        activity.setContentView(banner);
        banner.setUnitId(unitId);
        banner.setAdSize(320, 50);
        banner.setBannerAdListener(bannerListener);
        banner.loadAd();
        await(() -> !events.isEmpty());
        return banner;
    }

    @Test
    public void theHighestDiscountedLocalBidWinsTheBanner() {
        // Mintegral 3.1 x 0.7 = 2.17 first, then CSJ 2.5 x 0.85 = 2.125
        banner("banner_top");
        // Only the first event is checked; it names the platform the banner loaded from.
        assertEquals("load Mintegral", events.get(0));
    }

    @Test
    public void aBannerDestroyedBeforeTheServersWinReachesTheMainThreadStaysQuiet() {
        // Turns off the banner local-bid flag so the load asks the server for a bid, which is the
        // path this test races; the flag is static, so the finally puts it back to 1 for later
        // tests.
        AdBannerWrapper.updateBannerLbFlag(Map.of("is_banner_lb", 0));
        List<String> bids = platform("CSJ").bidCallbacks;
        // CSJ's bidCallbacks keeps entries from earlier loads, so only entries after this index
        // count.
        int before = bids.size();
        try {
            VelmeraBannerView banner = new VelmeraBannerView(activity);
            activity.setContentView(banner);
            banner.setUnitId("banner_main");
            banner.setAdSize(320, 50);
            banner.setBannerAdListener(bannerListener);
            // Taken before loadAd so the loop below notices the new bidding request.
            int requests = server.biddingRequests().size();
            banner.loadAd();
            // the platforms load on the main thread, one task at a time, until the bid is asked
            long end = System.currentTimeMillis() + 15000;
            // Runs queued main-thread tasks one at a time instead of letting the looper drain, so
            // the posted win cannot run on its own; when idle it sleeps 5 ms for background
            // threads to queue more, and fails after 15 s.
            while (server.biddingRequests().size() == requests) {
                assertTrue(System.currentTimeMillis() < end);
                if (shadowOf(Looper.getMainLooper()).isIdle()) TestSupport.sleep(5);
                else shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // the adapter hears of its win before the win is posted to the main thread
            while (bids.subList(before, bids.size()).stream().noneMatch(b -> b.startsWith("csj-banner win"))) {
                assertTrue(System.currentTimeMillis() < end);
                TestSupport.sleep(5);
            }
            // The wait just above never runs the main looper, so the win stays queued; destroying
            // now and then idling runs that queued post against a destroyed banner.
            banner.destroy();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            AdBannerWrapper.updateBannerLbFlag(Map.of("is_banner_lb", 1));
        }
        // No listener callback and no success log under Velmera-ThreadUtils show the late win was
        // dropped.
        assertTrue(events.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("Velmera-ThreadUtils").stream()
                .noneMatch(log -> "AdBannerWrapper biding success".equals(log.msg)));
    }

    @Test
    public void bannerShowsTheWinnersViewAndForwardsItsEvents() {
        // Counted before loading so the check below looks only at requests made by this load.
        int requests = server.biddingRequests().size();
        VelmeraBannerView banner = banner("banner_main");
        assertEquals("load CSJ", events.get(0));
        // the config's is_banner_lb: the local bid wins without asking the server
        assertTrue(server.biddingRequests().stream().skip(requests).noneMatch(r -> "Banner".equals(r.get("ad_format").getAsString())));
        // The winner's view sits inside the banner's first child and is found by its stub tag.
        assertEquals("stub-banner", banner.getChildAt(0).findViewWithTag("stub-banner").getTag());
        awaitLog(server, "ad_displayed", "position_id", "banner_main");

        // The three clicks yield click, show and close in that order after the load; waiting for
        // four events keeps the list comparison from running early.
        click(activity, "stub-banner");
        click(activity, "stub-banner-expand");
        click(activity, "stub-banner-expand");
        await(() -> events.size() == 4);
        assertEquals(List.of("load CSJ", "click CSJ", "show CSJ", "close CSJ"), events);
    }

    @Test
    public void bannerWithoutFillFails() {
        VelmeraBannerView banner = banner("banner_empty");
        assertEquals("fail 204", events.get(0));
        // A failed banner adds no child view.
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void nativeAdBindsTheAppsViewsAndReportsImpressionAndClick() {
        VelmeraNativeLoader loader = new VelmeraNativeLoader(activity, "native_main", nativeListener);
        loader.loadAd();
        await(() -> !events.isEmpty());
        VelmeraNativeAd ad = loader.getNativeAd();
        assertEquals("loaded CSJ native csj-native", events.get(0));
        assertEquals("Sold at 2.5 USD", ad.getDescriptionText());
        assertEquals(Collections.singletonList("https://ads.example/csj-native.png"), ad.getImageUrlList());

        VelmeraNativeAdView view = new VelmeraNativeAdView(activity);
        TextView title = new TextView(activity);
        title.setText(ad.getTitle());
        view.addView(title);
        activity.setContentView(view);
        ad.setEventListener(new VelmeraNativeEventListener() {
            public void onImpression(VelmeraNativeAdView v, VelmeraAdInfo info) { events.add("impression " + info.getAdPlatform()); }
            public void onNativeAdClick(VelmeraNativeAdView v, VelmeraAdInfo info) { events.add("click " + info.getAdPlatform()); }
            public void onAdClose(VelmeraNativeAdView v) { events.add("close"); }
        });
        ad.registerViews(view, List.of(title), null);
        // performClick runs the click at once and the list is checked without waiting, so
        // impression and click must both be recorded by the time it returns; only the server logs
        // are awaited.
        title.performClick();

        assertEquals(List.of("loaded CSJ native csj-native", "impression CSJ", "click CSJ"), events);
        assertSame(ad, view.getNativeAd());
        awaitLog(server, "ad_displayed", "position_id", "native_main");
        awaitLog(server, "ad_click", "position_id", "native_main");

        ad.destroy();
        // The ad must also reach the CSJ stub's destroyedUnits under its unit name csj-native.
        await(() -> platform("CSJ").destroyedUnits.contains("csj-native"));
        assertFalse(ad.isReady());
    }

    @Test
    public void nativeWithoutFillFails() {
        VelmeraNativeLoader loader = new VelmeraNativeLoader(activity, "native_empty", nativeListener);
        loader.loadAd();
        await(() -> !events.isEmpty());

        assertEquals("fail 204", events.get(0));
        // A failed load leaves getNativeAd null.
        assertEquals(null, loader.getNativeAd());
    }

    @Test
    public void overseasNativeIsKeptAndRendersOneImpressionWithItsInfo() {
        VelmeraNativeLoader loader = new VelmeraNativeLoader(activity, "native_overseas", nativeListener);
        loader.loadAd();
        // Waits on getAdNativeAd, not on events, because this overseas load must not call
        // nativeListener at all, as the next checks confirm.
        await(() -> loader.getAdNativeAd() != null);
        AdNativeAd ad = loader.getAdNativeAd();
        assertEquals("Admob native admob-native", ad.getAdMaterial().getTitle());
        assertTrue(events.isEmpty());

        AdNativeAdView view = new AdNativeAdView(activity);
        activity.setContentView(view);
        ad.setEventListener(new AdNativeEventListener() {
            public void onNativeAdClick(AdNativeAdView v, VelmeraAdInfo info) { events.add("click " + info.getAdPlatform()); }
            public void onAdVideoStart(AdNativeAdView v) { }
            public void onAdVideoEnd(AdNativeAdView v) { }
            public void onAdVideoProgress(AdNativeAdView v, int p) { }
            public void onImpression(AdNativeAdView v, VelmeraAdInfo info) { events.add("impression " + info.getAdPlatform()); }
        });
        LinearLayout content = new LinearLayout(activity);
        TextView title = new TextView(activity);
        content.addView(title);
        AdNativePrepareInfo prepareInfo = new AdNativePrepareInfo();
        prepareInfo.setTitleView(title);
        // prepare binds the title view before rendering; click and impression are then reported
        // through the event listener set above.
        ad.prepare(view, prepareInfo);
        ad.renderAdContainer(view, content);
        // Rendering twice must still give a single impression in the expected list.
        ad.renderAdContainer(view, content);
        title.performClick();

        assertEquals(List.of("impression Admob", "click Admob"), events);
        // awaitLog returns the matched log entry, so its platform field can be read.
        assertEquals("Admob", awaitLog(server, "ad_displayed", "position_id", "native_overseas").get("platform").getAsString());
    }
}
