/*
 * Listener attached to the winning loader after a successful show: it forwards clicks and hides to
 * the holder's listener and destroys the wrapper once the ad is hidden.
 */
package com.velmera.core.wrapper;

import android.os.Bundle;

import com.velmera.ViewAdHolder;

class AppOpenShowListener extends AdAppOpenWrapper.NoOpAppOpenListener {
    final AdAppOpenWrapper wrapper;
    final ViewAdHolder holder;

    public AppOpenShowListener(AdAppOpenWrapper wrapper, ViewAdHolder holder) {
        this.wrapper = wrapper;
        this.holder = holder;
    }

    /**
     * Notifies before destroying, since destroy clears currentAd, whose info this callback reads.
     */
    @Override
    public void onAppOpenAdHidden(Bundle extras) {
        wrapper.log("load " + wrapper.adFormat.getLabel() + " onAppOpenAdHidden");
        if (!wrapper.destroyed && holder.listener != null) {
            holder.listener.onAdHidden(wrapper.currentAd.getAdInfo());
        }
        wrapper.destroy(holder);
    }

    @Override
    public void onAppOpenAdClicked(Bundle extras) {
        wrapper.log("load " + wrapper.adFormat.getLabel() + " onAppOpenAdClicked");
        if (!wrapper.destroyed && holder.listener != null)
            holder.listener.onAdClicked(wrapper.currentAd.getAdInfo());
    }
}
