/*
 * The same load and show callbacks as the interstitial listener, with the loaded ad passed as an
 * untyped Object tag, plus onUserRewarded, which carries only the extra-info Bundle.
 */
package com.velmera.media.adapter.listener;

import android.os.Bundle;

import com.velmera.media.VelmeraAdapterError;

public interface VelmeraRewardedAdapterListener
{
    void onRewardedAdLoaded( Bundle extraInfo, Object tag);


    void onRewardedAdLoadFailed( Bundle extraInfo, VelmeraAdapterError adapterError);


    void onRewardedAdDisplayed( Bundle extraInfo);

    void onRewardedAdDisplayFailed( Bundle extraInfo, VelmeraAdapterError adapterError);

    void onRewardedAdClicked( Bundle extraInfo);

    void onRewardedAdHidden( Bundle extraInfo);

    void onUserRewarded(Bundle extraInfo);
}
