/*
 * Contract for a rewarded ad adapter: load and show both take the shared VelmeraPlatformParams and
 * report to one listener, isReady checks for a loaded ad, and destroy releases it.
 */
package com.velmera.media.adapter;

import android.app.Activity;

import com.velmera.media.adapter.listener.VelmeraRewardedAdapterListener;
import com.velmera.media.adapter.params.VelmeraPlatformParams;

public interface VelmeraRewardedAdapter 
{

    void loadRewardedAd(VelmeraPlatformParams params, Activity activity, VelmeraRewardedAdapterListener listener);


    void showRewardedAd(VelmeraPlatformParams params, Activity activity, VelmeraRewardedAdapterListener listener);


    boolean isReady();



    void destroy();
}
