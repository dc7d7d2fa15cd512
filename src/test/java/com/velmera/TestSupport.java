/*
 * Helpers for Robolectric tests that start the SDK against a local ad server, wait for work done
 * on the SDK's own threads, and inspect the logs that server received. Every wait here goes
 * through await, which idles the main looper before each check so that results posted to the main
 * thread are delivered to the test thread. startDemo, platform and initialized all read static
 * maps in VelmeraConfig, and that state carries over from one test to the next. The init callback
 * list can therefore be filled from another thread while await reads it.
 */
package com.velmera;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.velmera.core.VelmeraConfig;
import com.velmera.media.VelmeraError;
import com.velmera.sdk.VelmeraSdk;
import com.velmera.stubs.StubAdServer;
import com.velmera.stubs.StubPlatformAdapter;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: run the main looper while the SDK's threads work, start the SDK. */
public final class TestSupport {

    /**
     * Polls for up to 15 seconds of real wall time, sleeping 20 ms between checks so the SDK's
     * worker threads can progress, then fails the test. The condition is only read after an idle,
     * so even a condition that is already true first lets the pending main-thread tasks run.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Main-looper tasks do not run on their own under Robolectric, so callbacks the SDK
            // posts there would never arrive without this idle.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            sleep(20);
        }
        fail("condition not met in time");
    }

    /**
     * Restores the interrupt flag instead of throwing. Later sleeps then return at once, and await
     * keeps polling until its deadline.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** One init callback: success and error code (0 without error). */
    public static final class InitResult {
        public final boolean success;
        public final int code;

        InitResult(boolean success, VelmeraError error) {
            this.success = success;
            // Code 0 also stands for "no error", so a test cannot tell a null error from an error
            // whose code is 0.
            this.code = error == null ? 0 : error.getCode();
        }
    }

    /** Starts the SDK as an app does and returns the callbacks as they arrive. */
    public static List<InitResult> init(String appId) {
        // Thread-safe list, because the init callback may be added from an SDK thread while await
        // reads the list on the test thread.
        List<InitResult> results = new CopyOnWriteArrayList<>();
        VelmeraSdk.getInstance(RuntimeEnvironment.getApplication()).initialize(
                new VelmeraInitConfigImpl.ConfigBuilder(appId).build(),
                (success, error) -> results.add(new InitResult(success, error)));
        // The list may still be empty here when the callback is asynchronous, so callers wait on
        // it rather than reading it at once.
        return results;
    }

    /** Starts the stand-in server and the SDK for "demo-app" and waits for the config it fetches. */
    public static StubAdServer startDemo() throws Exception {
        StubAdServer server = StubAdServer.start();
        // With init params left by an earlier test the SDK answers at once and applies the fetched
        // config later, which would reset the settings a test changes.
        VelmeraConfig.adapterInitParams.clear();
        List<InitResult> results = init("demo-app");
        // Ready only when the callback has arrived and all three platform adapters report
        // themselves initialized.
        await(() -> !results.isEmpty() && initialized("CSJ") && initialized("Admob") && initialized("Mintegral"));
        return server;
    }

    public static StubPlatformAdapter platform(String name) {
        // Returns null when no adapter is registered under the name. A registered adapter that is
        // not a StubPlatformAdapter makes the cast throw.
        return (StubPlatformAdapter) VelmeraConfig.adapters.get(name);
    }

    private static boolean initialized(String name) {
        return platform(name) != null && platform(name).isInitialized();
    }

    /** Waits for the stand-in server to receive a log of this type with these field values (name, value, ...). */
    public static JsonObject awaitLog(StubAdServer server, String type, String... fields) {
        JsonObject[] found = new JsonObject[1];
        // The lambda cannot assign a local variable, so the one-element array carries the matching
        // log out of the condition. The caller gets exactly the log that ended the wait.
        await(() -> (found[0] = findLog(server, type, fields)) != null);
        return found[0];
    }

    public static JsonObject findLog(StubAdServer server, String type, String... fields) {
        for (JsonObject log : server.reportedLogs()) {
            boolean match = type.equals(text(log, "log_type"));
            // The fields are read as name/value pairs and need an even count, because an odd count
            // makes fields[i + 1] go out of bounds. For example, ("ad_id", "5") matches only logs
            // whose ad_id text is "5", and a log that lacks the key never matches.
            for (int i = 0; match && i < fields.length; i += 2) {
                match = fields[i + 1].equals(text(log, fields[i]));
            }
            if (match) return log;
        }
        return null;
    }

    public static String text(JsonObject json, String key) {
        // Yields null for an absent key or a JSON null. getAsString throws for objects and arrays,
        // so only primitive fields can be compared.
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    /** Clicks the stand-in ad's view with this tag, wherever it is shown in the activity. */
    public static void click(Activity activity, String tag) {
        // Searches the whole view tree of the activity's window. If no view carries the tag,
        // findViewWithTag returns null and the click throws NullPointerException.
        activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
    }
}
