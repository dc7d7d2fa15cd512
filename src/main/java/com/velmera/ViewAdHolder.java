/*
 * Holds a view ad's listener, timeouts and a weak reference to its container, so this holder alone
 * does not keep the container from being collected; load only clears the listener.
 */
package com.velmera;

import android.view.ViewGroup;

import com.velmera.media.VelmeraAdFormat;
import com.velmera.media.VelmeraListener;

import java.lang.ref.WeakReference;

public class ViewAdHolder extends BaseAd {
    public VelmeraListener listener;

    public int timeout;

    public int requestTimeout;

    public WeakReference<ViewGroup> containerRef;



    public ViewAdHolder(String adUnitId, VelmeraListener listener, VelmeraAdFormat velmeraAdFormat, String requestId) {
        super(adUnitId, velmeraAdFormat, requestId);
        this.listener = listener;
    }

    @Override
    public void load() {
        listener = null;
    }

}
