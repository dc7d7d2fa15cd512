/*
 * Stores strings in one private SharedPreferences file of the Application kept by
 * VelmeraSdkConfiguration, so the SDK start must have set that Application first. Writes use
 * apply, which updates memory at once and saves to disk in the background. A missing key reads as
 * null.
 */
package com.velmera.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.velmera.sdk.VelmeraSdkConfiguration;

/**
 * The SDK's own SharedPreferences file.
 */
public class VelmeRaSpUtil {

    private static final String SP_NAME = "velmera_sdk_sp";

    private static SharedPreferences sp() {
        return VelmeraSdkConfiguration.getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return sp().getString(key, null);
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
