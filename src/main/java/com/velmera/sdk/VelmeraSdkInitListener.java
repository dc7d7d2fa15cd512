/*
 * Has a single method, so callers such as VelmeraSdk and LIMOSDKManager can pass a lambda.
 */
package com.velmera.sdk;

import com.velmera.media.VelmeraError;

/**
 * Outcome of the SDK start; error is null on success.
 */
public interface VelmeraSdkInitListener {

    void onSdkInitCallback(boolean success, VelmeraError error);
}
