/*
 * Process-wide singleton that adapts the legacy init call to VelmeraSdk. It stores the application
 * context and the init config, builds a Velmera config from the app id and translates the start
 * result into the legacy callback. The stored context, config and privacy settings are only read
 * back through the getters. The app id is the only value passed on to the start.
 */
package com.velmera.media.old.manager;

import android.content.Context;

import com.velmera.VelmeraInitConfigImpl;
import com.velmera.media.old.common.LIMOError;
import com.velmera.media.old.config.LIMOPrivacyConfig;
import com.velmera.media.old.init.LIMOInitConfig;
import com.velmera.media.old.init.inter.ILIMOInitCallback;
import com.velmera.sdk.VelmeraSdk;

/**
 * The legacy API's state; its init starts the Velmera SDK.
 */
public class LIMOSDKManager {

    private static final LIMOSDKManager INSTANCE = new LIMOSDKManager();

    private Context context;
    private LIMOInitConfig initConfig;
    private LIMOPrivacyConfig privacyConfig;

    public static LIMOSDKManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the Velmera SDK with the config's application id and reports each outcome of its
     * start to the callback.
     */
    public void initialize(Context context, LIMOInitConfig config, ILIMOInitCallback callback) {
        // Keeping the application context means the manager does not hold on to an activity.
        // context must not be null here.
        this.context = context.getApplicationContext();
        this.initConfig = config;
        String appId = config == null ? null : config.getAppId();
        VelmeraSdk.getInstance(context).initialize(new VelmeraInitConfigImpl.ConfigBuilder(appId).build(), (success, error) -> {
            // A null callback is allowed: the start still runs, and its result is dropped.
            if (callback == null) return;
            if (success) {
                callback.onInitSuccess();
            } else {
                callback.onInitFailed(new LIMOError(String.valueOf(error.getCode()), error.getMessage()));
            }
        });
    }

    public String getSdkVersion() {
        return VelmeraSdk.VERSION;
    }

    public LIMOInitConfig getLIMOAdConfig() {
        return initConfig;
    }

    public Context getContext() {
        return context;
    }

    public void setLIMOPrivacyConfig(LIMOPrivacyConfig config) {
        this.privacyConfig = config;
    }
}
