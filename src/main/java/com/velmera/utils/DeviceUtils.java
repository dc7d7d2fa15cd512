/*
 * Reads screen size, locale and package facts, taking the Application from VelmeraSdkConfiguration
 * on every lookup, so that Application must be set before these methods run. Screen size is read
 * again on each call, while version, label and package name are cached in static fields after the
 * first non-empty result. A failed lookup leaves the cache empty, so the next call tries again.
 * getAppName and getPackageName are synchronized on the class, so they share one lock.
 */
package com.velmera.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.velmera.media.Logger;
import com.velmera.sdk.VelmeraSdkConfiguration;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Device and app facts taken from the application held by VelmeraSdkConfiguration. sw and sh return
 * the display width and height in pixels as strings.
 */
public class DeviceUtils {
    public static String getScreenWidth() {
        return String.valueOf(VelmeraSdkConfiguration.getApplication().getResources().getDisplayMetrics().widthPixels);
    }

    public static String getScreenHeight() {
        return String.valueOf(VelmeraSdkConfiguration.getApplication().getResources().getDisplayMetrics().heightPixels);
    }

    public static String getDeviceLanguage() {
        Locale locale = Locale.getDefault();
        // Country comes first, so the default locale en_US gives "US_en", and a locale with no
        // country gives "_en".
        return locale.getCountry() + "_" + locale.getLanguage();
    }

    private static String appVersion;

    public static String getAppVersion() {
        // Only a non-empty cached value short-circuits; a null versionName makes every later call
        // repeat the lookup.
        if (!TextUtils.isEmpty(appVersion)) {
            return appVersion;
        }

        try {
            appVersion = VelmeraSdkConfiguration.getApplication().getPackageManager().getPackageInfo(VelmeraSdkConfiguration.getApplication().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            System.err.println(e.getMessage());
        }

        return appVersion;
    }

    private static String appName;

    public static synchronized String getAppName() {
        try {
            if (!TextUtils.isEmpty(appName)) {
                return appName;
            }

            Context context = VelmeraSdkConfiguration.getApplication();
            ApplicationInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                    .applicationInfo;
            // The label, a resource or a literal string, is URL-encoded as UTF-8, so spaces become
            // "+". Any failure leaves the cache empty and returns null.
            appName = URLEncoder.encode(String.valueOf(context.getPackageManager().getApplicationLabel(info)), StandardCharsets.UTF_8.toString());
        } catch (Exception e) {
            Logger.e("getAppName", Log.getStackTraceString(e));
        }

        return appName;

    }

    private static String appPackageName;

    public static synchronized String getPackageName() {
        try {
            if (!TextUtils.isEmpty(appPackageName)) {
                return appPackageName;
            }

            Context context = VelmeraSdkConfiguration.getApplication();
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // The package info is looked up by this context's own package name, so the result is
            // that same name, now cached.
            appPackageName = pi.packageName;
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }

        return appPackageName;
    }
}
