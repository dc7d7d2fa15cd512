/*
 * Writes SDK messages to Android's log under a tag that always starts with the same prefix, so the
 * tag "Ad" becomes "Velmera-Ad". Instance methods and the static i and e always print. The static
 * Inner methods print only while the debug flag in VelmeraConfig is set.
 */
package com.velmera.media;

import android.util.Log;

import com.velmera.core.VelmeraConfig;

/**
 * The SDK's log. Adapters get an instance; the static "Inner" calls are the SDK's own trace and
 * print only in debug mode (the server's "is_debug").
 */
public class Logger {

    private static final String PREFIX = "Velmera-";

    public static boolean isEnableVerbose() {
        return VelmeraConfig.debugEnabled;
    }

    public void iLog(String tag, String message) {
        // String.valueOf makes a null message print as "null" instead of passing null on to Log.
        Log.i(PREFIX + tag, String.valueOf(message));
    }

    public void eLog(String tag, String message) {
        Log.e(PREFIX + tag, String.valueOf(message));
    }

    public void eLog(String tag, String message, Throwable throwable) {
        Log.e(PREFIX + tag, String.valueOf(message), throwable);
    }

    public static void iInner(String tag, String message) {
        // The flag is read on every call, so a change to it takes effect from the next message.
        if (isEnableVerbose()) {
            Log.i(PREFIX + tag, String.valueOf(message));
        }
    }

    public static void dInner(String tag, String message) {
        if (isEnableVerbose()) {
            Log.d(PREFIX + tag, String.valueOf(message));
        }
    }

    public static void eInner(String tag, String message) {
        if (isEnableVerbose()) {
            Log.e(PREFIX + tag, String.valueOf(message));
        }
    }

    public static void i(String tag, String message) {
        Log.i(PREFIX + tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(PREFIX + tag, String.valueOf(message));
    }
}
