/*
 * Static facade over UtilsBridge for finding the current activity and attaching lifecycle
 * callbacks to a given activity.
 */
package com.velmera.utils;

import android.app.Activity;

/**
 * Activity helpers over the lifecycle tracking that Utils.init starts.
 */
public class ActivityUtils {

    /**
     * The last activity that was created or resumed and is not destroyed, or null.
     */
    public static Activity getTopActivity() {
        return UtilsBridge.getTopActivity();
    }

    public static boolean isActivityAlive(Activity activity) {
        // An activity counts as alive only when it is not null, not finishing and not destroyed.
        // isDestroyed needs API level 17 or later.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static void addActivityLifecycleCallbacks(Activity activity, Utils.ActivityLifecycleCallbacks callbacks) {
        UtilsBridge.addActivityLifecycleCallbacks(activity, callbacks);
    }

    public static void removeActivityLifecycleCallbacks(Activity activity, Utils.ActivityLifecycleCallbacks callbacks) {
        UtilsBridge.removeActivityLifecycleCallbacks(activity, callbacks);
    }
}
