/*
 * Banner callbacks: a successful load delivers the view as a VelmeraBannerMaterial with an
 * extra-info Bundle, and a failure gives a VelmeraAdapterError. Later clicks, shows, expands and
 * collapses carry only the Bundle.
 */
package com.velmera.media.adapter.listener;

import android.os.Bundle;

import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.bannerAd.VelmeraBannerMaterial;

public interface VelmeraBannerListener 
{
    void onAdViewLoaded(VelmeraBannerMaterial bannerMaterial,  Bundle extraInfo);

    void onAdViewLoadFailed( Bundle extraInfo, VelmeraAdapterError adapterError);


    void onAdViewClicked(Bundle extraInfo);

    void onAdViewShow(Bundle extraInfo);

    void onAdViewExpanded(Bundle extraInfo);

    void onAdViewCollapsed(Bundle extraInfo);
}
