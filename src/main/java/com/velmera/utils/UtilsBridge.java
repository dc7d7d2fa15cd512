/*
 * Static entry points that forward activity tracking to the shared
 * UtilsActivityLifecycleImpl.INSTANCE and alive checks to ActivityUtils. Only init goes through
 * ThreadUtils.runOnMain; every other method runs on the caller's thread.
 */
package com.velmera.utils;

import android.app.Activity;
import android.app.Application;

import com.velmera.common.utils.ThreadUtils;

class UtilsBridge {

    public UtilsBridge() {
    }

    public static void init(final Application context) {
        // Registration is posted to the main thread under the tag UtilsBridge, so when init is
        // called from a background thread it may not have happened yet when init returns.
        ThreadUtils.runOnMain("UtilsBridge", () -> UtilsActivityLifecycleImpl.INSTANCE.init(context));
    }

    public static void unInit(final Application context) {
        // Unlike init, teardown runs at once on the calling thread.
        UtilsActivityLifecycleImpl.INSTANCE.unInit(context);
    }


    public static Activity getTopActivity() {
        return UtilsActivityLifecycleImpl.INSTANCE.getTopActivity();
    }

    public static boolean isActivityAlive(final Activity activity) {
        return ActivityUtils.isActivityAlive(activity);
    }


    public static void addActivityLifecycleCallbacks(Activity activity,
                                                     final Utils.ActivityLifecycleCallbacks callbacks) {
        UtilsActivityLifecycleImpl.INSTANCE.addActivityLifecycleCallbacks(activity, callbacks);
    }

    public static void removeActivityLifecycleCallbacks(final Activity activity) {
        UtilsActivityLifecycleImpl.INSTANCE.removeActivityLifecycleCallbacks(activity);
    }

    public static void removeActivityLifecycleCallbacks(final Activity activity,
                                                        final Utils.ActivityLifecycleCallbacks callbacks) {
        UtilsActivityLifecycleImpl.INSTANCE.removeActivityLifecycleCallbacks(activity, callbacks);
    }



}
