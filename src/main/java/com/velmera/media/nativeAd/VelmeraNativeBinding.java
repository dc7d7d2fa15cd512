/*
 * Called by VelmeraNativeAd.registerViews, after the view is attached, to connect an ad with its
 * view, its clickable views and its close view.
 */
package com.velmera.media.nativeAd;

import android.view.View;

import java.util.List;

public interface VelmeraNativeBinding {
    void bindView(
            VelmeraNativeMaterial ad,
            VelmeraNativeAdView view,
            List<View> clickableViews,
            View closeView);
}
