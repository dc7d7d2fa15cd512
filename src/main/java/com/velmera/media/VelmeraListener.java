/*
 * Ad event callbacks; load failure gets the ad unit id rather than ad info, while display failure
 * gets both ad info and error.
 */
package com.velmera.media;

public interface VelmeraListener {


    void onAdLoad(VelmeraAdInfo adInfo);


    void onAdLoadFail(String adUnitId, VelmeraError error);


    void onAdDisplayed(VelmeraAdInfo adInfo);


    void onAdDisplayedFailed(VelmeraAdInfo adInfo, VelmeraError error);


    void onAdHidden(VelmeraAdInfo adInfo);


    void onAdClicked(VelmeraAdInfo adInfo);


}
