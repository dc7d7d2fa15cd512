/*
 * Callbacks for banner ads; failure gets only the ad unit id and error, while every other event
 * gets the ad info.
 */
package com.velmera.media;

public interface VelmeraBannerListener {


    void onBannerLoad(VelmeraAdInfo adInfo);


    void onBannerFail(String adUnitId,VelmeraError error);


    void onBannerShow(VelmeraAdInfo adInfo);


    void onBannerClose(VelmeraAdInfo adInfo);


    void onBannerClicked(VelmeraAdInfo adInfo);


}
