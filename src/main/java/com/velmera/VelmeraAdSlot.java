package com.velmera;

import com.velmera.media.VelmeraAdFormat;

/**
 * Ad slot implementation for the SDK
 */
public class VelmeraAdSlot extends BaseAd {

    public NativeAdLoadListener listener;

    /**
     * Create a ad slot
     * @param placementId placementId
     */
    public VelmeraAdSlot(String placementId, NativeAdLoadListener listener, VelmeraAdFormat format, String requestId) {
        super(placementId,format,requestId);
        this.listener = listener;
    }

    @Override
    public void load() {
        // Only drops the listener reference. No request is made and the listener is never called.
        listener = null;
    }
}
