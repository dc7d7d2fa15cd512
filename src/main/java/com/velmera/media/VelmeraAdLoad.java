/*
 * Contract for one loadable ad: listener and extras setup, load, readiness check, show, destroy,
 * and bid win or loss notices.
 */
package com.velmera.media;

import android.os.Bundle;

import java.util.Map;

public interface VelmeraAdLoad {


    void setAdListener(VelmeraListener adListener);


    void showAd();


    void loadAd();


    void destroy();


    boolean isReady();


    void setLocalExtra(Map<String, Object> localExtras);





    void setSeverExtra(Bundle customExtra);


    void winNotice(double price);


    void lossNotice(VelmeRaLossInfo lossInfo);
}
