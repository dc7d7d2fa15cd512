/*
 * Immutable holder of the application id that LIMOSDKManager.initialize reads. There, a null
 * config counts as a null id.
 */
package com.velmera.media.old.init;

/**
 * What a legacy app starts the SDK with: its application id.
 */
public class LIMOInitConfig {
    private final String appId;

    public LIMOInitConfig(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
