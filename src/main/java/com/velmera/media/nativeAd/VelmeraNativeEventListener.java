package com.velmera.media.nativeAd;

import com.velmera.media.VelmeraAdInfo;

/**
 * about the event in your native ad material
 */

public interface VelmeraNativeEventListener {
    /**
     * monitor the native ad impression
     */
    void onImpression(VelmeraNativeAdView nativeAdView, VelmeraAdInfo adInfo);

    /**
     * when native ad clicked
     */
    void onNativeAdClick(VelmeraNativeAdView nativeAdView, VelmeraAdInfo adInfo);

    /**
     * Called when the close view passed to registerViews is clicked.
     */
    void onAdClose(VelmeraNativeAdView nativeAdView);
}
