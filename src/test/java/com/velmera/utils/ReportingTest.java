/*
 * Checks the SDK's event logs end to end: ads are loaded and shown through the stub CSJ adapter in
 * a Robolectric Activity, and the tests read either the logs StubAdServer received (awaitLog,
 * findLog) or those still held in AdLogDatabase. The shared RecordingListener collects callbacks,
 * and its loaded ad supplies the request_id that ties each log to one load. Cases cover the fields
 * of ad_load and all_biding, logs kept encrypted while the server is down and sent once it
 * returns, an event that is neither stored nor sent, and Activity lifecycle logs after a click.
 */
package com.velmera.utils;

import static com.velmera.TestSupport.await;
import static com.velmera.TestSupport.awaitLog;
import static com.velmera.TestSupport.click;
import static com.velmera.TestSupport.findLog;
import static com.velmera.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.google.gson.JsonObject;
import com.velmera.AdLogDatabase;
import com.velmera.AesCipher;
import com.velmera.RecordingListener;
import com.velmera.TestSupport;
import com.velmera.media.AdLog;
import com.velmera.media.ad.VelmeraInterstitial;
import com.velmera.media.ad.VelmeraRewarded;
import com.velmera.stubs.StubAdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportingTest {

    private StubAdServer server;
    private ActivityController<Activity> controller;
    private Activity activity;
    private final RecordingListener listener = new RecordingListener();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startDemo();
        // setup() takes the Activity through create, start and resume, so the last test can still
        // drive it through pause, stop and destroy.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    private VelmeraInterstitial loadInterstitial() {
        VelmeraInterstitial ad = new VelmeraInterstitial("inter_main", activity);
        ad.setAdListener(listener);
        ad.loadAd();
        await(() -> listener.loaded != null);
        return ad;
    }

    /**
     * Gives the log types still stored for one request; an empty list means they were all sent and
     * removed, or none was ever stored.
     */
    private static List<String> storedTypes(String requestId) {
        List<String> types = new ArrayList<>();
        for (AdLog log : AdLogDatabase.getInstance(null).query(1000)) {
            if (requestId.equals(log.request_id)) types.add(log.log_type);
        }
        return types;
    }

    @Test
    public void theLogsOfAnAdLoadArriveWithTheirFields() {
        loadInterstitial();
        String requestId = listener.loaded.getRequestId();

        JsonObject load = awaitLog(server, "ad_load", "request_id", requestId, "platform", "CSJ");
        assertEquals("Interstitial", text(load, "format"));
        assertEquals("inter_main", text(load, "position_id"));
        assertEquals(2.5, load.get("price").getAsDouble(), 0);
        assertEquals("USD", text(load, "currency"));
        // The bidding log of the same request must name CSJ with status 1 for this single-platform
        // load.
        JsonObject bidding = awaitLog(server, "all_biding", "request_id", requestId);
        assertEquals("CSJ", text(bidding, "platform"));
        assertEquals(1, bidding.get("status").getAsInt());
    }

    @Test
    public void logsStayStoredWhileTheServerIsDownAndGoOutWhenItIsBack() throws Exception {
        // With the server stopped first, every log of this load fails to send and has to stay in
        // AdLogDatabase.
        server.stop();
        String requestId;
        try {
            loadInterstitial();
            requestId = listener.loaded.getRequestId();
            await(() -> storedTypes(requestId).contains("ad_load"));
            // After 1.5 s the ad_load row must still be there, so a failed send does not drop the
            // stored log.
            TestSupport.sleep(1500);
            assertTrue(storedTypes(requestId).contains("ad_load"));
            // The raw event column must not contain log_type while its AesCipher.decrypt must,
            // which shows that rows are stored encrypted with the same cipher the server reads.
            try (Cursor cursor = AdLogDatabase.getInstance(null).getReadableDatabase().rawQuery("SELECT event FROM ad_event", null)) {
                assertTrue(cursor.moveToFirst());
                String event = cursor.getString(0);
                assertFalse(event.contains("log_type"));
                assertTrue(AesCipher.decrypt(event).contains("log_type"));
            }
        } finally {
            // start() reopens the same port on the instance already held in server and sets
            // baseUrl again; doing it in finally restores the server even when an assert above
            // failed.
            StubAdServer.start();
        }
        awaitLog(server, "ad_load", "request_id", requestId, "platform", "CSJ");
        // Once the server has received the log, its stored copy must be deleted, which shows as an
        // empty list.
        await(() -> storedTypes(requestId).isEmpty());
    }

    @Test
    public void aForbiddenEventIsNeitherStoredNorSent() {
        VelmeraRewarded ad = new VelmeraRewarded("reward_main", activity);
        ad.setAdListener(listener);
        ad.loadAd();
        await(() -> listener.loaded != null);
        ad.showAd();
        await(() -> listener.has("displayed CSJ"));
        // Clicking the stub's close view ends the rewarded ad, and the reward callback follows.
        click(activity, "stub-ad-close");
        await(() -> listener.has("reward CSJ"));

        awaitLog(server, "ad_hidden", "request_id", listener.loaded.getRequestId());
        // The listener did get the reward, yet no ad_reward log may reach the server or the
        // database; waiting for ad_hidden first means the logs of this show have already been
        // sent.
        assertNull(findLog(server, "ad_reward"));
        assertFalse(storedTypes(listener.loaded.getRequestId()).contains("ad_reward"));
    }

    @Test
    public void aClickedAdReportsTheLifecycleOfTheActivityOnTop() {
        VelmeraInterstitial ad = loadInterstitial();
        ad.showAd();
        await(() -> listener.has("displayed CSJ"));
        // The view named stub-ad is the shown ad itself; clicking it is what triggers the clicked
        // callback.
        click(activity, "stub-ad");
        await(() -> listener.has("clicked CSJ"));
        // Closing the Activity after the click must produce ad_act_pause, ad_act_stop and
        // ad_act_destroy logs, each with the Activity class name in extra.activityName.
        controller.pause().stop().destroy();

        for (String event : new String[]{"ad_act_pause", "ad_act_stop", "ad_act_destroy"}) {
            JsonObject log = awaitLog(server, event, "request_id", listener.loaded.getRequestId());
            assertEquals(Activity.class.getName(), text(log.getAsJsonObject("extra"), "activityName"));
        }
    }
}
