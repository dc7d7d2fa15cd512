package com.velmera;

import com.velmera.media.VelmeraAdFormat;

/**
 * Keeps the banner listener given at construction until load() is called.
 */
public class AdHolder extends BaseAd {
    public BannerAdListener adapter;
    public AdHolder(String adUnitId, BannerAdListener adapter, VelmeraAdFormat velmeraAdFormat, String requestId) {
        super(adUnitId, velmeraAdFormat, requestId);
        this.adapter = adapter;
    }


    @Override
    public void load() {
        // load() only drops the listener reference here and starts no request.
        adapter = null;
    }
}
