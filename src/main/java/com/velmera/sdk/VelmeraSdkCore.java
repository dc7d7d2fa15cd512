/*
 * Keeps the start config in a volatile field so that other threads see it once it is set. Also
 * exposes the shared configuration and the debug flag, which are held elsewhere.
 */
package com.velmera.sdk;

import com.velmera.core.VelmeraConfig;

/**
 * The started SDK's state that ads and adapter params read.
 */
public class VelmeraSdkCore {

    private volatile VelmeraInitConfig initConfig;

    public VelmeraSdkConfiguration getVelmeraSdkConfiguration() {
        return VelmeraSdkConfiguration.Instance;
    }

    /**
     * Null before the SDK is started.
     */
    public VelmeraInitConfig getInitConfig() {
        return initConfig;
    }

    /**
     * Package-private, so only the SDK start can set the config.
     */
    void setInitConfig(VelmeraInitConfig initConfig) {
        this.initConfig = initConfig;
    }

    /**
     * Follows the server's "is_debug" extra.
     */
    public boolean isDebugMode() {
        return VelmeraConfig.debugEnabled;
    }
}
