/*
 * Holds the process-wide Application in a static volatile field, and the init flag and shared
 * Logger on one public instance. Only code in this package can set the Application and the flag,
 * and VelmeraSdk.initialize does both.
 */
package com.velmera.sdk;

import android.app.Application;

import com.velmera.media.Logger;

/**
 * Process-wide configuration: the Application kept by the start, the logger and the init state.
 */
public class VelmeraSdkConfiguration {

    public static VelmeraSdkConfiguration Instance = new VelmeraSdkConfiguration();

    public Logger logger = new Logger();

    private static volatile Application application;

    private volatile boolean init;

    public static Application getApplication() {
        return application;
    }

    static void setApplication(Application app) {
        application = app;
    }

    public boolean isInit() {
        return init;
    }

    void setInit(boolean init) {
        this.init = init;
    }
}
