/*
 * Callbacks across an interstitial's load and show: load success carries an untyped Object tag
 * beside the extra-info Bundle. Load and display failures add a VelmeraAdapterError, and display,
 * click and hide carry only the Bundle.
 */
package com.velmera.media.adapter.listener;

import android.os.Bundle;

import com.velmera.media.VelmeraAdapterError;

public interface VelmeraInterstitialAdapterListener
{
    void onInterstitialAdLoaded( Bundle extraInfo, Object tag);


    void onInterstitialAdLoadFailed( Bundle extraInfo, VelmeraAdapterError adapterError);




    void onInterstitialAdDisplayed( Bundle extraInfo);


    void onInterstitialAdClicked( Bundle extraInfo);


    void onInterstitialAdHidden( Bundle extraInfo);


    void onInterstitialAdDisplayFailed( Bundle extraInfo, VelmeraAdapterError adapterError);
}
