package com.velmera.media.adapter;

import android.app.Activity;

import com.velmera.media.adapter.listener.VelmeraAppOpenAdapterListener;
import com.velmera.media.adapter.params.VelmeraAppOpenPlatformParams;

/**
 * Load and show take the same params type and listener interface, so one listener receives both
 * load and display callbacks.
 */
public interface VelmeraAppOpenAdapter 
{

    void loadAppOpenAd(VelmeraAppOpenPlatformParams params, Activity activity, VelmeraAppOpenAdapterListener listener);

    /**
     * Show an app open ad.
     *
     * @param activity A reference to current {@link Activity}
     * @param listener An instance that implements the listener interface {@link VelmeraAppOpenAdapterListener}
     */

    void showAppOpenAd(VelmeraAppOpenPlatformParams params, Activity activity, VelmeraAppOpenAdapterListener listener);

    /**
     * Check for the status of app open ad.
     *
     * @return <b>true</b> if the ad is ready to show, <b>false</b> otherwise.
     */
    boolean isReady();

        /**
     * Destroy the initiated ad from the adapter.
     */
    void destroy();
}
