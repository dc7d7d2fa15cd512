/*
 * Lazily created singleton that owns the SDK's core state, its settings and its start logic.
 * initialize casts the stored context to Application, so getInstance must have been given a
 * context first. It then prepares utilities, reporting and the cache, preloads adapters for every
 * platform, and has VelmeraInitImpl apply the config. When that start answers, reporting is
 * initialised, the thread monitor starts on the first success, and the listener hears the result.
 */
package com.velmera.sdk;

import android.app.Application;
import android.content.Context;

import com.velmera.common.utils.ThreadUtils;
import com.velmera.core.loader.AdapterLoader;
import com.velmera.core.shell.AdxSdkManager;
import com.velmera.impl.ad.VelmeraInitImpl;
import com.velmera.media.VelmeRaPlatform;
import com.velmera.utils.Utils;
import com.velmera.utils.VelmeraReportUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's entry point: one instance per process, started once with
 * {@link #initialize(VelmeraInitConfig, VelmeraSdkInitListener)}.
 */
public class VelmeraSdk {

    public static final String VERSION = "1.0.0";
    public static final int VERSION_CODE = 100;

    private static VelmeraSdk instance;

    private final VelmeraSdkCore velmeraCore = new VelmeraSdkCore();
    private final VelmeraSdkSettings setting = new VelmeraSdkSettings();
    private final VelmeraInitImpl initImpl = new VelmeraInitImpl();
    private final AtomicBoolean monitorStarted = new AtomicBoolean(false);
    private Context context;

    private VelmeraSdk() {
    }

    /**
     * The same instance for every context; a context given here gives the Application the start
     * keeps.
     */
    public static synchronized VelmeraSdk getInstance(Context context) {
        // The instance is created under the class lock, so concurrent first calls still share it.
        if (instance == null) {
            instance = new VelmeraSdk();
        }
        // A null context keeps the stored one, and a later non-null context replaces it.
        if (context != null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public VelmeraSdkCore getVelmeraCore() {
        return velmeraCore;
    }

    public VelmeraSdkSettings getSetting() {
        return setting;
    }

    /**
     * Starts the SDK: fetches the config for the application id (or applies the cached one),
     * initialises the configured platforms and starts reporting and the adx module.
     */
    public void initialize(VelmeraInitConfig config, VelmeraSdkInitListener listener) {
        Application app = (Application) context;
        VelmeraSdkConfiguration.setApplication(app);
        velmeraCore.setInitConfig(config);
        Utils.init(app);
        VelmeraReportUtils.initSQL();
        VelmeraInitImpl.preloadCache();
        // The domestic and overseas labels are joined into one list, so adapters for every known
        // platform are preloaded before the start answers.
        List<String> platforms = new ArrayList<>(VelmeRaPlatform.getPlatformLabel(VelmeRaPlatform.getPlatform()));
        platforms.addAll(VelmeRaPlatform.getPlatformLabel(VelmeRaPlatform.getOverseasPlatform()));
        AdapterLoader.preloadPlatform(platforms);
        initImpl.initAd(config, (success, error) -> {
            VelmeraReportUtils.init(null, error);
            // The monitor needs the pools and the thread_monitor period that the config brings.
            if (success && monitorStarted.compareAndSet(false, true)) {
                ThreadUtils.startMonitor();
            }
            if (listener != null) {
                listener.onSdkInitCallback(success, error);
            }
        });
        // These lines run as soon as initAd returns, which need not be after its callback has run.
        // So isInit being true does not mean the start has answered yet.
        AdxSdkManager.getInstance().start();
        VelmeraSdkConfiguration.Instance.setInit(true);
    }

    /**
     * Drops the positions, adapters and the stored config.
     */
    public void clearCache() {
        initImpl.clearCache();
    }
}
