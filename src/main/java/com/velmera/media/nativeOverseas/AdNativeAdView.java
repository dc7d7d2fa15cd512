/*
 * A FrameLayout that hosts a native ad's view and decides when the ad counts as shown. renderView
 * installs the ad view, wrapped in the material's render ViewGroup when one exists, and stores an
 * impression callback. The callback fires whenever the view is rendered, attached or made visible
 * while both attached and visible, so it can fire repeatedly. AdNativeAd keeps only the first of
 * these calls. clear detaches the callback and releases the linked AdNativeAd.
 */
package com.velmera.media.nativeOverseas;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velmera.media.VelmeraAdapterError;
import com.velmera.sdk.VelmeraSdkConfiguration;
import com.velmera.utils.VelmeraReportUtils;
import com.velmera.utils.ViewUtils;

public class AdNativeAdView extends FrameLayout {

    private final static String TAG = "AdNativeAdView";

    View mAdView;
    /**
     * Tracks whether the view is attached, set in onAttachedToWindow and cleared in
     * onDetachedFromWindow, so renderView knows whether it may fire the impression immediately.
     */
    boolean mIsInWindow;
    AdNativeAd mAdNativeAd;
    AdNativeAd.ImpressionEventListener mImpressionEventListener;

    public AdNativeAdView(Context context) {
        super(context);
    }

    public AdNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdNativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void callbackImpression() {
        if (null != mImpressionEventListener) {
            mImpressionEventListener.onImpression(this, null);
        }
    }

    /**
     * 展示广告视图
     */
    public void renderView(View adView, AdNativeAd.ImpressionEventListener impressionEventListener) {
        // Removes the previously rendered content, which may be the material's render wrapper, so
        // a second render replaces the first instead of stacking.
        if (null != mAdView) {
            ViewUtils.removeFromParent(this.mAdView);
            mAdView = null;
        }

        ViewUtils.removeFromParent(adView);
        // When the material supplies a render ViewGroup, adView is nested inside it and the
        // wrapper becomes this view's child. Otherwise adView is added directly.
        if (null != mAdNativeAd && null != mAdNativeAd.getAdMaterial() && null != mAdNativeAd.getAdMaterial().getRenderView()) {
            ViewGroup renderView = mAdNativeAd.getAdMaterial().getRenderView();
            this.mAdView = renderView;
            ViewUtils.removeFromParent(renderView);
            renderView.addView(adView);
        }
        if (null == this.mAdView) {
            this.mAdView = adView;
        }

        mImpressionEventListener = impressionEventListener;
        this.addView(mAdView);

        // Fires right away only when the view is already attached and visible. Otherwise the
        // impression waits for onAttachedToWindow or onVisibilityChanged.
        if (mIsInWindow && getVisibility() == View.VISIBLE) {
            callbackImpression();
        }
    }

    public synchronized void attachAdNativeAd(AdNativeAd adNativeAd) {
        mAdNativeAd = adNativeAd;
        adNativeAd.setNativeView(this);
    }

    /**
     * The callback is nulled first, so no impression fires after clearing. Any Throwable thrown by
     * AdNativeAd.clear is logged and reported as an adapter error rather than propagated.
     */
    public synchronized void clear() {

        mImpressionEventListener = null;
        if (null != mAdNativeAd) {
            try {
                mAdNativeAd.clear(this);
            } catch (Throwable e) {
                VelmeraSdkConfiguration.Instance.logger.eLog(TAG, "clear: " + e.getMessage());
                VelmeraReportUtils.adError(new VelmeraAdapterError(2012, e.getMessage()), e);
            }
            mAdNativeAd = null;
        }
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Requires both the changed view's new visibility and this view's own visibility to be
        // VISIBLE. Before renderView sets a callback, callbackImpression does nothing.
        if (visibility == VISIBLE && getVisibility() == View.VISIBLE) {
            callbackImpression();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsInWindow = true;
        // Attaching a visible view fires the impression, which covers a view that was rendered
        // before it was attached.
        if (getVisibility() == View.VISIBLE) {
            callbackImpression();
        }
        if (!isHardwareAccelerated()) {
            Log.w(TAG,"Native ads of some video types may display abnormally, because this view is attached to a window that does not enable hardware acceleration.");
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsInWindow = false;
    }

    public boolean isAttachInWindow() {
        return mIsInWindow;
    }

}
