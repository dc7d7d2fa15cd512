package com.velmera.media.nativeOverseas;

/**
 * AdNativeAd.prepare calls this after attaching the ad to the view.
 */
public interface AdNativeBinding {

    /**
     * Map all the views in the native material.
     */
    void bindView(AdNativeMaterial adMaterial, AdNativeAdView adNativeAdView, AdNativePrepareInfo nativePrepareInfo);

}
