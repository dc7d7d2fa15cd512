/*
 * Forwards hide and click events of a shown interstitial to the ad holder's listener while the
 * wrapper is alive, reading the ad info from the wrapper's currentLoader. A hide also destroys the
 * wrapper.
 */
package com.velmera.core.wrapper;

import android.os.Bundle;

import com.velmera.ViewAdHolder;

class ShowCallbackListener extends InterstitialWrapper.InterstitialListenerAdapter {

    final ViewAdHolder adHolder;
    final InterstitialWrapper wrapper;

    public ShowCallbackListener(InterstitialWrapper wrapper, ViewAdHolder adHolder) {
        this.wrapper = wrapper;
        this.adHolder = adHolder;
    }

    @Override
    public void onInterstitialAdHidden(Bundle params) {
        wrapper.log("load " + wrapper.adFormat.getLabel() + " onInterstitialAdHidden");
        if (!wrapper.destroyed && adHolder.listener != null) {
            adHolder.listener.onAdHidden(wrapper.currentLoader.getAdInfo());
        }
        // Destroying comes after onAdHidden because destroy clears currentLoader.
        wrapper.destroy(adHolder);
    }

    @Override
    public void onInterstitialAdClicked(Bundle params) {
        wrapper.log("load " + wrapper.adFormat.getLabel() + " onInterstitialAdClicked");
        if (!wrapper.destroyed && adHolder.listener != null) {
            adHolder.listener.onAdClicked(wrapper.currentLoader.getAdInfo());
        }
    }

}
