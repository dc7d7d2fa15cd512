/*
 * Wraps one overseas native material together with the loader that produced it. The constructor
 * replaces the material's event listener with an internal one. That listener logs each event,
 * forwards it to the app's listener and reports clicks and impressions. prepare attaches an
 * AdNativeAdView and runs the material's binding, and renderAdContainer puts the ad view into that
 * view. Impressions can arrive through the material listener or through the view's render
 * callback. Both paths share one flag, so the display report and onImpression happen at most once
 * per instance. clear and destroy drop the listener and view and destroy the loader.
 */
package com.velmera.media.nativeOverseas;

import android.view.View;

import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraAdLoadNative;
import com.velmera.media.nativeAd.IVelmeraNativeMaterial;
import com.velmera.sdk.VelmeraSdkConfiguration;
import com.velmera.utils.VelmeraReportUtils;

public class AdNativeAd {

    private static final String TAG = "AdNativeAd";
    private final AdNativeMaterial material;
    private final VelmeraAdInfo velmeraAdInfo;
    private AdNativeEventListener eventListener;
    private AdNativeAdView velmeraNativeAdView;
    /**
     * Shared by the material listener and the render callback. Whichever path fires first sets it,
     * and every later impression from either path is ignored.
     */
    private boolean isImpression = false;

    private VelmeraAdLoadNative mAdLoad;

    /**
     * adMaterial must be an AdNativeMaterial; any other type throws ClassCastException at the
     * cast. A null material fails at the setEventListener call below.
     */
    public AdNativeAd(VelmeraAdLoadNative adLoad, IVelmeraNativeMaterial adMaterial, VelmeraAdInfo velmeraAdInfo) {
        mAdLoad = adLoad;
        this.material = (AdNativeMaterial) adMaterial;
        this.velmeraAdInfo = velmeraAdInfo;
        this.material.setEventListener(new AdNativeEventListener() {
            @Override
            public void onNativeAdClick(AdNativeAdView adNativeAdView, VelmeraAdInfo adInfo) {
                VelmeraSdkConfiguration.Instance.logger.iLog(TAG, "onNativeAdClick");
                if (null != eventListener) {
                    // When the material reports no ad info, the info given at construction is
                    // passed on instead.
                    eventListener.onNativeAdClick(adNativeAdView, adInfo == null ? velmeraAdInfo : adInfo);
                }
                // The click is reported on every call. Unlike impressions, clicks are not
                // de-duplicated.
                VelmeraReportUtils.adClick(velmeraAdInfo, null);
            }

            @Override
            public void onAdVideoStart(AdNativeAdView adNativeAdView) {
                VelmeraSdkConfiguration.Instance.logger.iLog(TAG, "onAdVideoStart");
                if (null != eventListener) {
                    eventListener.onAdVideoStart(adNativeAdView);
                }
            }

            @Override
            public void onAdVideoEnd(AdNativeAdView adNativeAdView) {
                VelmeraSdkConfiguration.Instance.logger.iLog(TAG, "onAdVideoEnd");
                if (null != eventListener) {
                    eventListener.onAdVideoEnd(adNativeAdView);
                }
            }

            @Override
            public void onAdVideoProgress(AdNativeAdView adNativeAdView, int progress) {
                VelmeraSdkConfiguration.Instance.logger.iLog(TAG, "onAdVideoProgress");
                if (null != eventListener) {
                    eventListener.onAdVideoProgress(adNativeAdView, progress);

                }
            }

            @Override
            public void onImpression(AdNativeAdView adNativeAdView, VelmeraAdInfo adInfo) {
                if (!isImpression) {
                    VelmeraReportUtils.adDisplayed(velmeraAdInfo, null, null);    // 展示上报
                    VelmeraSdkConfiguration.Instance.logger.iLog(TAG, "onImpression");
                    isImpression = true;
                    if (null != eventListener) {
                        eventListener.onImpression(adNativeAdView, adInfo == null ? velmeraAdInfo : adInfo);
                    }
                }
            }
        });
    }

    public AdNativeMaterial getAdMaterial() {
        return material;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * The callback passed here is stored in the view, which calls it on render, on attach and on
     * visibility changes, possibly many times. The isImpression check keeps only the first call.
     * On this path the app listener is notified before the display is reported, while the material
     * path reports first.
     */
    public void renderAdContainer(AdNativeAdView velmeraNativeAdView, View adView) {
        velmeraNativeAdView.renderView(adView, new ImpressionEventListener() {
            @Override
            public void onImpression(AdNativeAdView adNativeAdView, VelmeraAdInfo adInfo) {
                if (!isImpression) {
                    VelmeraSdkConfiguration.Instance.logger.iLog(TAG, "onImpression");
                    isImpression = true;
                    if (null != eventListener) {
                        eventListener.onImpression(adNativeAdView, adInfo == null ? velmeraAdInfo : adInfo);
                    }
                    VelmeraReportUtils.adDisplayed(velmeraAdInfo, null, null);
                }
            }
        });
    }

    /**
     * Does nothing unless a view was recorded through setNativeView, which prepare triggers via
     * attachAdNativeAd. The view's clear then calls back into clear(AdNativeAdView), which drops
     * the listener and view and destroys the loader.
     */
    public void destroy() {
        if (null != velmeraNativeAdView) {
            velmeraNativeAdView.clear();
        }
    }

    public VelmeraAdInfo getVelmeraAdInfo() {
        return velmeraAdInfo;
    }

    /**
     * 原生广告是否准备好
     */
    public boolean isReady() {
        // Returns false once clear has released the loader.
        if (null != mAdLoad) {
            return mAdLoad.isReady();
        }
        return false;
    }

    /**
     * Without a material binding this returns without attaching anything. The view is attached
     * before binding, so the binding and a later renderView can reach this ad and its material's
     * render view. The binding still runs when the view is null.
     */
    public void prepare(AdNativeAdView velmeraNativeAdView, AdNativePrepareInfo nativePrepareInfo) {
        if (null != material && null != material.getNativeBinding()) {
            if (null != velmeraNativeAdView) {
                velmeraNativeAdView.attachAdNativeAd(this);
            }
            material.getNativeBinding().bindView(material, velmeraNativeAdView, nativePrepareInfo);
        }
    }

    public void setEventListener(AdNativeEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setNativeView(AdNativeAdView velmeraNativeAdView) {
        this.velmeraNativeAdView = velmeraNativeAdView;
    }

    /**
     * After this, no further events reach the app listener. The loader is destroyed and set to
     * null, so a second call finds nothing to destroy and isReady returns false.
     */
    public void clear(AdNativeAdView velmeraNativeAdView) {
        eventListener = null;
        this.velmeraNativeAdView = null;
        if (null != mAdLoad) {
            mAdLoad.destroy();
        }
        mAdLoad = null;
    }

    /**
     * Callback that AdNativeAdView invokes when it considers the rendered ad shown.
     */
    public interface ImpressionEventListener {
        void onImpression(AdNativeAdView adNativeAdView, VelmeraAdInfo adInfo);
    }

}
