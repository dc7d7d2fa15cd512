/*
 * After an ad click, this code watches the lifecycle events of the activity that was on top at
 * click time and reports each event with the clicked ad. Tracking stops when reporting is switched
 * off, when a newer click replaces the tracked ad, when the timeout passes, or when the activity
 * is destroyed. applyConfig sets the switch and the timeout in static state that all callbacks
 * share. trackAdClick records the ad and registers one callback per click, and each callback
 * re-checks that state on every event and removes itself once it no longer applies.
 */
package com.velmera.core.manager;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import com.velmera.media.VelmeraAdInfo;
import com.velmera.utils.ActivityUtils;
import com.velmera.utils.VelmeraReportUtils;
import com.velmera.utils.VelmeraUtils;
import com.velmera.utils.Utils;

import java.util.Map;

/**
 * 广告点击后跟踪顶层 Activity 的生命周期并上报，超时或有新的点击后停止跟踪。
 */
public class AdClickTracker {
    /**
     * Stays off until applyConfig receives is_click_act_report equal to 1. Callbacks read it on
     * every event, so switching it off stops tracking at the next event.
     */
    private static boolean clickReportEnabled = false;
    /**
     * Set only when a click is accepted for tracking; isClickTimedOut measures elapsed time from
     * here.
     */
    private static long lastClickTime;
    private static int clickTimeoutSeconds = 60;
    /**
     * Holds the ad of the latest click. Callbacks compare their own ad with it by identity, so a
     * newer click makes older callbacks remove themselves at their next event.
     */
    private static VelmeraAdInfo currentAd;

    /**
     * A null or empty map keeps the current values. Otherwise, a timeout that safeToInt turns into
     * zero or less falls back to 60 seconds.
     */
    public static void applyConfig(Map<String, Object> setting) {
        try {
            if (setting == null || setting.isEmpty()) return;
            int clickTimeout = VelmeraUtils.safeToInt(setting.get("click_act_timeout"));
            clickTimeoutSeconds = clickTimeout > 0 ? clickTimeout : 60;
            clickReportEnabled = VelmeraUtils.safeToInt(setting.get("is_click_act_report")) == 1;
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    private static boolean isClickTimedOut() {
        // Counts whole seconds by integer division. With the 60 s default, an event 60.9 s after
        // the click still reports, while one at 61 s removes the callback.
        long elapsedSeconds = (System.currentTimeMillis() - lastClickTime) / 1000;
        return elapsedSeconds > clickTimeoutSeconds;
    }

    public static void trackAdClick(VelmeraAdInfo adInfo) {
        try {
            // Recorded even when reporting is off or no live activity exists, which still makes
            // callbacks from earlier clicks stop at their next event.
            currentAd = adInfo;
            Activity activity = ActivityUtils.getTopActivity();
            // Only the activity on top at click time gets a callback. With reporting off or no
            // live activity, nothing is registered and lastClickTime is left unchanged.
            if (!clickReportEnabled || !ActivityUtils.isActivityAlive(activity)) return;
            lastClickTime = System.currentTimeMillis();
            ActivityUtils.addActivityLifecycleCallbacks(activity, new Utils.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(@NonNull Activity act) {
                    super.onActivityStarted(act);
                    // All five handlers use the same three checks; when any check fails, the
                    // callback removes itself instead of reporting.
                    if (!clickReportEnabled || adInfo != currentAd || isClickTimedOut()) {
                        ActivityUtils.removeActivityLifecycleCallbacks(act, this);
                        return;
                    }
                    reportLifecycle(act, Lifecycle.Event.ON_START);
                }

                @Override
                public void onActivityResumed(@NonNull Activity act) {
                    super.onActivityResumed(act);
                    if (!clickReportEnabled || adInfo != currentAd || isClickTimedOut()) {
                        ActivityUtils.removeActivityLifecycleCallbacks(act, this);
                        return;
                    }
                    reportLifecycle(act, Lifecycle.Event.ON_RESUME);
                }

                @Override
                public void onActivityPaused(@NonNull Activity act) {
                    super.onActivityPaused(act);
                    if (!clickReportEnabled || adInfo != currentAd || isClickTimedOut()) {
                        ActivityUtils.removeActivityLifecycleCallbacks(act, this);
                        return;
                    }
                    reportLifecycle(act, Lifecycle.Event.ON_PAUSE);
                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {
                    super.onActivityStopped(activity);
                    if (!clickReportEnabled || adInfo != currentAd || isClickTimedOut()) {
                        ActivityUtils.removeActivityLifecycleCallbacks(activity, this);
                        return;
                    }
                    reportLifecycle(activity, Lifecycle.Event.ON_STOP);
                }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {
                    if (!clickReportEnabled || adInfo != currentAd || isClickTimedOut()) {
                        ActivityUtils.removeActivityLifecycleCallbacks(activity, this);
                        return;
                    }
                    reportLifecycle(activity, Lifecycle.Event.ON_DESTROY);
                    // Clearing currentAd ends tracking for this click. The callback is not removed
                    // here, but for a non-null ad its next event fails the identity check and
                    // removes it.
                    currentAd = null;
                    super.onActivityDestroyed(activity);
                }
            });

        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    private static void reportLifecycle(Activity activity, Lifecycle.Event event) {
        try {
            // Builds the action from the event name. For example, ON_RESUME lowercases to
            // on_resume, becomes act_resume, and gives ad_act_resume; ON_DESTROY gives
            // ad_act_destroy.
            String actionFormatString = "ad_" + event.name().toLowerCase().replace("on", "act");
            String className = activity.getClass().getName();
            // Sends the activity's class name with currentAd, which every caller has just checked
            // to be the same object as its callback's ad.
            VelmeraReportUtils.adClickActivityLifecycle(actionFormatString, className, currentAd);

        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }


}
