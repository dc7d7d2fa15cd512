/*
 * Starts and updates the ad-exchange dex module layer. start() runs SdkInitializer on a new thread
 * at most once per process, guarded by a static atomic flag. notifySuccess and notifyFailure
 * forward to a private listener; on success it passes the LM platform label to
 * AdapterLoader.initPlatform and logs the first result. update() converts a remote config's
 * "adx_config" entry into VelmeraAdxDexData on the IO executor, then registers and activates it
 * only when the module manager accepts the version. close() clears cached resources and runtime
 * state.
 */
package com.velmera.core.shell;

import com.velmera.AdxResources;
import com.velmera.AdxRuntime;
import com.velmera.common.utils.ThreadUtils;
import com.velmera.core.loader.AdapterLoader;
import com.velmera.core.shell.manager.AdxDexModuleManager;
import com.velmera.media.VelmeRaPlatform;
import com.velmera.media.Logger;
import com.velmera.media.model.config.VelmeraAdxDexData;
import com.velmera.sdk.VelmeraSdkConfiguration;
import com.velmera.utils.VelmeraReportUtils;
import com.velmera.utils.GsonUtils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdxSdkManager {
    public static final String TAG = "AdxDexSdk";
    /**
     * The flag is static, so it outlives the singleton, and close() does not reset it; a second
     * start() after close() does nothing.
     */
    private static final AtomicBoolean initStarted = new AtomicBoolean(false);

    public interface InitListener {
        void onInitSuccess();

        void onInitFailure(String message);
    }

    private static AdxSdkManager instance;

    /**
     * Lazy singleton, synchronized on the class so concurrent first callers all get the same
     * instance.
     */
    public static synchronized AdxSdkManager getInstance() {
        if (instance == null) {
            instance = new AdxSdkManager();
        }
        return instance;
    }

    /**
     * Static and independent of the instance; an exception from clearing is logged rather than
     * thrown, so callers need no handling.
     */
    public static synchronized void close() {
        try {
            AdxResources.clearCache();
            AdxRuntime.reset();
        } catch (Exception e) {
            Logger.dInner(TAG, "Close Error " + e.getMessage());
        }
    }

    private final InitListener listener = new InitListener() {
        @Override
        public void onInitSuccess() {
            AdapterLoader.initPlatform(VelmeraSdkConfiguration.Instance.logger, VelmeRaPlatform.LM.getLabel(), results -> {
                // A null or empty result list logs nothing; otherwise only the first entry is
                // reported.
                if (results == null || results.isEmpty()) return;
                final AdapterLoader.InitResult r = results.get(0).getData();
                Logger.iInner(TAG, "Adx Init " + r.getName() + " Is Success " + r.getSuccess());
            });
        }

        @Override
        public void onInitFailure(String message) {

        }
    };

    private AdxSdkManager() {

    }

    /**
     * compareAndSet makes this idempotent: the first call flips the flag and spawns the thread,
     * and later calls return at once. Initialization runs off the calling thread, so start()
     * returns before it finishes.
     */
    public synchronized void start() {
        if (initStarted.compareAndSet(false, true)) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    SdkInitializer.init();
                }
            }.start();
        }
    }

    public void notifySuccess() {
        Logger.iInner(TAG, "Init Success");
        Logger.iInner(TAG, "Init Success");

        listener.onInitSuccess();
    }

    public void notifyFailure() {
        Logger.iInner(TAG, "Init Fail");
        Logger.iInner(TAG, "Init Fail");

        listener.onInitFailure("Init Fail");
    }

    /**
     * Returns without work for a null or empty map or a missing adx_config key. The value is
     * round-tripped through JSON so that a nested map from the config can be bound to
     * VelmeraAdxDexData. Errors inside the worker are logged and reported as UpdateErrorReport;
     * errors before it go to stderr.
     */
    public void update(Map<String, Object> config) {
        try {
            if (config == null || config.isEmpty()) return;
            final Object adxConfig = config.get("adx_config");
            if (adxConfig != null) {
                ThreadUtils.getIoExecutor().execute(() -> {
                    try {
                        final VelmeraAdxDexData dexData = GsonUtils.fromJson(GsonUtils.toJson(adxConfig), VelmeraAdxDexData.class);
                        // Registration and activation happen only when needsUpdate approves this
                        // version for velmera_adx; otherwise the version is logged as already
                        // applied or older.
                        if (AdxDexModuleManager.needsUpdate("velmera_adx", dexData.version)) {
                            Logger.iInner(TAG, "Update Start " + dexData.version);
                            AdxDexModuleManager.registerModule(dexData);
                            AdxDexModuleManager.activateAll();
                        } else {
                            Logger.iInner(TAG, "Update Already Or Old " + dexData.version);
                        }
                    } catch (Throwable e) {
                        Logger.iInner(TAG, "Update Error " + e.getMessage());
                        VelmeraReportUtils.adDexReport(new UpdateErrorReport(e));
                    }
                });
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }
}
