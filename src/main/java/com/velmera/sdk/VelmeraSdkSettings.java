/*
 * Holds the host's list of forbidden platforms in a volatile field, so a list set on one thread is
 * seen by loads on other threads. The list is stored as given, not copied.
 */
package com.velmera.sdk;

import com.velmera.media.VelmeRaPlatform;

import java.util.List;

/**
 * App-side settings of the SDK.
 */
public class VelmeraSdkSettings {

    private volatile List<VelmeRaPlatform> forbidShowPlatformList;

    /**
     * Platforms whose adapters are never created for a load; null forbids nothing.
     */
    public List<VelmeRaPlatform> getForbidShowPlatformList() {
        return forbidShowPlatformList;
    }

    public void setForbidShowPlatformList(List<VelmeRaPlatform> forbidShowPlatformList) {
        this.forbidShowPlatformList = forbidShowPlatformList;
    }
}
