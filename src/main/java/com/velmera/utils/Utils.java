/*
 * Holds the process-wide Application in a static field and keeps UtilsBridge initialised against
 * whichever Application is current. getApp returns that field, and when it is still empty it calls
 * init with the Application from VelmeraSdkConfiguration. The file also defines empty callback and
 * listener types for activity lifecycle events and foreground/background changes.
 */
package com.velmera.utils;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.lifecycle.Lifecycle;

import com.velmera.sdk.VelmeraSdkConfiguration;

public final class Utils {
    private static Application sApp;

    private Utils() {
        // Throwing here also blocks instantiation through reflection.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Init utils.
     *
     * @param app application
     */
    public static void init(Application app) {
        if (app == null) {
            Log.e("Utils", "app is null.");
            return;
        }
        // A repeat call with the same Application does nothing; a different one first gets unInit
        // for the old Application, then init for the new one.
        if (sApp == null) {
            sApp = app;
            UtilsBridge.init(sApp);
        } else if (!sApp.equals(app)) {
            UtilsBridge.unInit(sApp);
            sApp = app;
            UtilsBridge.init(sApp);
        }
    }

    /**
     * Return the context of Application object.
     *
     * @return the context of Application object
     */
    public static Application getApp() {
        if (sApp != null) return sApp;
        // Lazily falls back to the application from VelmeraSdkConfiguration. If that is also null,
        // the next lines throw NullPointerException.
        init(VelmeraSdkConfiguration.getApplication());
        if (sApp != null) return sApp;
        throw new NullPointerException("reflect failed.");
    }

    /**
     * Every method is empty, so a subclass overrides only the events it needs.
     */
    public static class ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity activity) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivityDestroyed(Activity activity) {
        }

        public void onLifecycleChanged(Activity activity, Lifecycle.Event event) {
        }
    }

    public interface OnAppStatusChangedListener {
        void onForeground(Activity activity);

        void onBackground(Activity activity);
    }
}
