/*
 * Events that AdNativeAd forwards to the app: clicks, video start, end and progress, and
 * impressions.
 */
package com.velmera.media.nativeOverseas;

import com.velmera.media.VelmeraAdInfo;

public interface AdNativeEventListener {

    void onNativeAdClick(AdNativeAdView adNativeAdView, VelmeraAdInfo adInfo);

    void onAdVideoStart(AdNativeAdView adNativeAdView);

    void onAdVideoEnd(AdNativeAdView adNativeAdView);

    void onAdVideoProgress(AdNativeAdView adNativeAdView, int p);

    void onImpression(AdNativeAdView adNativeAdView, VelmeraAdInfo adInfo);

}
