/*
 * Contract for platform initialisation, reporting completion to a listener, plus cache clearing.
 */
package com.velmera.media;

import com.velmera.sdk.VelmeraInitConfig;
import com.velmera.sdk.VelmeraSdkInitListener;

public interface VelmeraAdInit {

    void initAd(VelmeraInitConfig velmeraInitConfig, VelmeraSdkInitListener sdkInitListener);


    void clearCache();
}
