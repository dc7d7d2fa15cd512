/*
 * Extends VelmeraNativeMaterial and fills in or uses its inherited eventListener, videoControl,
 * adContainerView, nativeBinding, dislikeListener and downLoadListener. setEventListener wraps the
 * app's listener so that clicks and impressions are reported through VelmeraReportUtils with the
 * ad info from setAdInfo. registerViews then moves the ad into a VelmeraNativeAdView and lets
 * nativeBinding connect its views. The ad and the view point at each other: attachNativeAd calls
 * setNativeView, and destroy goes through the view's clear back to clear here, which drops the
 * listeners and destroys the loader.
 */
package com.velmera.media.nativeAd;

import android.view.View;
import android.view.ViewGroup;

import com.velmera.AdInfoData;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraAdLoadNative;
import com.velmera.sdk.VelmeraSdkConfiguration;
import com.velmera.utils.VelmeraReportUtils;
import com.velmera.utils.ViewUtils;

import java.util.List;
import java.util.Map;

/**
 * Native ad given to the app. It reports click and impression events and links itself to an
 * VelmeraNativeAdView.
 */
public class VelmeraNativeAd extends VelmeraNativeMaterial {
    private static final String TAG = "VelmeraNativeAd";

    /**
     * Set by setNativeView, which VelmeraNativeAdView.attachNativeAd calls, and nulled by clear.
     */
    private VelmeraNativeAdView velmeraNativeAdView;
    private VelmeraAdLoadNative mAdLoad;
    private VelmeraAdInfo velmeraAdInfo;

    /**
     * The wrapped listener reads this field only when an event fires, so a value set after
     * setEventListener is still the one reported.
     */
    public void setAdInfo(VelmeraAdInfo velmeraAdInfo) {
        this.velmeraAdInfo = velmeraAdInfo;
    }

    public void setAdLoad(VelmeraAdLoadNative adLoad) {
        mAdLoad = adLoad;
    }

    @Override
    public void setEventListener(VelmeraNativeEventListener nativeEventListener) {
        // Replaces any earlier listener instead of adding to it; if the app listener is null,
        // events are still logged and reported but not forwarded.
        eventListener = new VelmeraNativeEventListener() {
            @Override
            public void onNativeAdClick(VelmeraNativeAdView nativeAdView, VelmeraAdInfo adInfo) {
                VelmeraSdkConfiguration.Instance.logger.iLog(TAG, "onNativeAdClick");
                if (nativeEventListener != null) {
                    nativeEventListener.onNativeAdClick(nativeAdView, adInfo);
                }
                // The click is reported after the app callback, so an exception thrown by the app
                // listener skips the report.
                VelmeraReportUtils.adClick(velmeraAdInfo, getLogExtra());
            }

            @Override
            public void onAdClose(VelmeraNativeAdView nativeAdView) {
                if (nativeEventListener != null) {
                    nativeEventListener.onAdClose(nativeAdView);
                }
            }

            @Override
            public void onImpression(VelmeraNativeAdView nativeAdView, VelmeraAdInfo adInfo) {
                // For impressions the order is reversed: the report and the log come before the
                // app callback.
                VelmeraReportUtils.adDisplayed(velmeraAdInfo, getLogExtra(), null);
                VelmeraSdkConfiguration.Instance.logger.iLog(TAG, "onImpression");
                if (nativeEventListener != null) {
                    nativeEventListener.onImpression(nativeAdView, adInfo);
                }
            }
        };
    }

    /**
     * Extras exist only when the ad info is an AdInfoData; any other type, or null, gives null.
     */
    public Map<String, Object> getLogExtra() {
        if (velmeraAdInfo instanceof AdInfoData) {
            return ((AdInfoData) velmeraAdInfo).getLogExtra();
        }
        return null;
    }

    public void startVideo() {
        if (videoControl != null) {
            videoControl.startVideo();
        }
    }

    public void pauseVideo() {
        if (videoControl != null) {
            videoControl.pauseVideo();
        }
    }

    public void setMuted(boolean mute) {
        if (videoControl != null) {
            videoControl.setVideoMute(mute);
        }
    }

    /**
     * Gives 0 when there is no video control, which looks the same as a zero-length video.
     */
    public long getVideoDuration() {
        if (videoControl != null) {
            return videoControl.getVideoDuration();
        } else {
            return 0;
        }
    }

    /**
     * Leaves the view tree alone when adContainerView is null or is already a direct child of
     * nativeAdView. Otherwise the view's current content is moved inside adContainerView, which
     * becomes the view's only child. Any exception is printed to standard error and swallowed, so
     * a failure partway can leave the tree partly rearranged and the binding not run.
     */
    public void registerViews(VelmeraNativeAdView nativeAdView, List<View> clickViews, View closeView) {
        try {
            // wrap the view's content in adContainerView if it is not attached yet
            if (adContainerView != null && (nativeAdView.indexOfChild(adContainerView) < 0)) {
                // Must run before removeAllViews: getAdContainer may build its FrameLayout from
                // the current children, and they have to still be attached when it does.
                View content = nativeAdView.getAdContainer();
                nativeAdView.removeAllViews();
                // Detaching both views from any parent first avoids the IllegalStateException
                // Android throws when a view that already has a parent is added.
                ViewUtils.removeFromParent(content);
                ViewUtils.removeFromParent(adContainerView);
                nativeAdView.addView(adContainerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                adContainerView.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // Links both ways: the view stores this ad, and this ad stores the view through
            // setNativeView, which the close handler below reads.
            nativeAdView.attachNativeAd(this);
            if (closeView != null) {
                // The handler reads eventListener and velmeraNativeAdView at click time, so after
                // clear both are null and a click does nothing.
                closeView.setOnClickListener(v -> {
                    if (eventListener != null) {
                        eventListener.onAdClose(velmeraNativeAdView);
                    }
                });
            }
            if (nativeBinding != null) {
                nativeBinding.bindView(this, nativeAdView, clickViews, closeView);
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }

    }

    /**
     * Goes through the view so both sides are cleared; if no view was ever attached, nothing is
     * released, not even the loader.
     */
    public void destroy() {
        if (velmeraNativeAdView != null) {
            velmeraNativeAdView.clear();
        }
    }

    public VelmeraAdInfo getVelmeraAdInfo() {
        return velmeraAdInfo;
    }

    public void setDislikeCallbackListener(VelmeraNativeDislikeListener nativeDislikeListener) {
        this.dislikeListener = nativeDislikeListener;
    }

    /**
     * True only while a loader is set and reports ready; after clear it is always false.
     */
    public boolean isReady() {
        return (mAdLoad != null) && mAdLoad.isReady();
    }

    @Override
    public void setDownLoadListener(VelmeraAppDownLoadListener downLoadListener) {
        this.downLoadListener = downLoadListener;
    }

    public void setNativeView(VelmeraNativeAdView velmeraNativeAdView) {
        this.velmeraNativeAdView = velmeraNativeAdView;
    }

    /**
     * Nulls all three listeners and the view link, then destroys and drops the loader, so isReady
     * stays false from then on.
     */
    public void clear(VelmeraNativeAdView velmeraNativeAdView) {
        dislikeListener = null;
        downLoadListener = null;
        eventListener = null;
        this.velmeraNativeAdView = null;

        if (mAdLoad != null) {
            mAdLoad.destroy();
        }
        mAdLoad = null;
    }

    public interface ImpressionEventListener {
        void onImpression(VelmeraNativeAdView view, VelmeraAdInfo adInfo);
    }
}
