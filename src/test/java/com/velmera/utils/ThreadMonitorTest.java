/*
 * Checks that the thread monitor started by the demo init reports ad_thread_error, with
 * extra.activeThreadRatio, when the single executor's only thread stays busy past the monitor's
 * interval.
 */
package com.velmera.utils;

import static com.velmera.TestSupport.await;
import static com.velmera.TestSupport.findLog;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.velmera.TestSupport;
import com.velmera.common.utils.ThreadUtils;
import com.velmera.stubs.StubAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ThreadMonitorTest {

    @Test
    public void theStartedMonitorReportsAPoolWhoseThreadsAreAllBusy() throws Exception {
        StubAdServer server = TestSupport.startDemo();
        CountDownLatch release = new CountDownLatch(1);
        // The task blocks on the latch, so the pool has no free thread until release.countDown.
        ThreadUtils.getSingleExecutor().execute(() -> {
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
        });
        // Gives the executor time to start the blocking task before the clock moves.
        TestSupport.sleep(100);
        // the config's thread_monitor is 1000 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        release.countDown();

        await(() -> findLog(server, "ad_thread_error") != null);
        JsonObject log = findLog(server, "ad_thread_error");
        assertTrue(log.getAsJsonObject("extra").has("activeThreadRatio"));
    }
}
