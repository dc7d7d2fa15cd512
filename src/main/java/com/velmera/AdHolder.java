/*
 * Ad holder that pairs a banner listener with the base ad fields; its load only drops the listener
 * reference.
 */
package com.velmera;

import com.velmera.media.VelmeraAdFormat;

public class AdHolder extends BaseAd {
    public BannerAdListener listener;
    public AdHolder(String adUnitId, BannerAdListener listener, VelmeraAdFormat velmeraAdFormat, String requestId) {
        super(adUnitId, velmeraAdFormat, requestId);
        this.listener = listener;
    }


    @Override
    public void load() {
        listener = null;
    }
}
