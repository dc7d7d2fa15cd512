package com.velmera.media;

import android.os.Bundle;

import com.velmera.NativeAdLoadListener;

import java.util.Map;

/**
 * Native variant: it has no showAd and takes a NativeAdLoadListener in place of VelmeraListener.
 */
public interface VelmeraAdLoadNative {


    void setAdListener(NativeAdLoadListener adLoadListener);


    void loadAd();


    boolean isReady();


    void destroy();


    void setLocalExtra(Map<String, Object> localExtras);


    void setCustomExtra(Bundle customExtra);


    void winNotice(double price);


    void lossNotice(VelmeRaLossInfo lossInfo);
}
