/*
 * Passes a won banner's click, collapse and expand events on to the placement's BannerAdListener,
 * each with the winning loader's ad info. onBidWon attaches it as the winner's external listener.
 * Each event is dropped once the wrapper is destroyed or when no listener is set; show events fall
 * through to the empty base.
 */
package com.velmera.core.wrapper;

import android.os.Bundle;

import com.velmera.AdHolder;
import com.velmera.BannerAdListener;

class AdBannerWrapperCallback extends AdBannerWrapper.EmptyBannerListener {
    final AdBannerWrapper wrapper;
    final AdHolder holder;

    public AdBannerWrapperCallback(AdBannerWrapper wrapper, AdHolder holder) {
        this.wrapper = wrapper;
        this.holder = holder;
    }

    @Override
    public void onAdViewClicked(Bundle extras) {
        if (wrapper.destroyed) return;
        // Read once into a local, so the null check and the call use the same listener.
        BannerAdListener listener = holder.listener;
        if (listener != null)
            listener.onBannerClicked(wrapper.currentLoader.getAdInfo());
    }

    @Override
    public void onAdViewCollapsed(Bundle extras) {
        if (wrapper.destroyed) return;
        BannerAdListener listener = holder.listener;
        if (listener != null)
            listener.onAdViewAdCollapsed(wrapper.currentLoader.getAdInfo());
    }

    @Override
    public void onAdViewExpanded(Bundle extras) {
        if (wrapper.destroyed) return;
        BannerAdListener listener = holder.listener;
        if (listener != null)
            listener.onAdViewAdExpanded(wrapper.currentLoader.getAdInfo());
    }
}
