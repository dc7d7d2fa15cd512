/*
 * Wraps a VelmeraAppOpen in the same load, show and destroy pattern used for interstitials, except
 * that show places the ad in a caller-supplied container. A load always reports isPreSplash as
 * false. Display failures go to a separate onAdDisplayedFailed rather than to onLimoAdFailed.
 * Dismissal passes an empty click id.
 */
package com.velmera.media.old.ad.splash;

import android.content.Context;
import android.view.ViewGroup;

import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraError;
import com.velmera.media.VelmeraListener;
import com.velmera.media.ad.VelmeraAppOpen;
import com.velmera.media.old.common.LIMOError;
import com.velmera.media.old.config.LIMORequestParameters;

/**
 * Adapts VelmeraAppOpen to the LIMO splash listener. This object receives each Velmera event and
 * forwards it.
 */
public class LIMOSplashAd implements VelmeraListener {
    private final Context context;

    private   final LIMORequestParameters parameters;

    private final LIMOSplashLoadEventListener listener;

    private VelmeraAppOpen appOpenAd;

    public LIMOSplashAd(Context context,LIMORequestParameters parameters,LIMOSplashLoadEventListener listener) {
        this.context = context;
        this.parameters = parameters;
        this.listener = listener;
    }

    /**
     * Turns a null error into code "0" with an empty message. Otherwise the code becomes its
     * String.valueOf text.
     */
    private  LIMOError convertError(VelmeraError error) {
        String code = "0";
        String message = "";
        if (error != null) {
            code = String.valueOf(error.getCode());
            message = error.getMessage();
        }
        return new LIMOError(code, message);
    }

    public void loadAd() {
        // Bad parameters fail immediately with code "-1" and start no load.
        if (parameters == null || parameters.getSpaceId() == null) {
            if (listener != null) {
                listener.onLimoAdFailed(new LIMOError("-1", "Parameters or spaceId is null"));
            }
            return;
        }

        // The earlier app-open instance is destroyed before a new one replaces it.
        if (appOpenAd != null) {
            appOpenAd.destroy();
        }

        String spaceId = parameters.getSpaceId();

        appOpenAd = new VelmeraAppOpen(spaceId);
        appOpenAd.setAdListener(this);
        appOpenAd.loadAd();
    }

    /**
     * Does nothing until loadAd has created an instance, and also after destroy.
     */
    public void show(ViewGroup adContainer) {
        if (appOpenAd != null) {
            appOpenAd.showAd(adContainer);
        }
    }

    public void destroy() {
        if (appOpenAd != null) {
            appOpenAd.destroy();
            appOpenAd = null;
        }
    }

    @Override
    public void onAdLoad(VelmeraAdInfo adInfo) {
        if (listener != null) {
            // Every successful load reports false for isPreSplash.
            listener.onLimoAdLoaded(false);
        }
    }

    @Override
    public void onAdLoadFail(String adUnitId, VelmeraError velmeraError) {
        if (listener != null) {
            LIMOError error = convertError(velmeraError);
            listener.onLimoAdFailed(error);
        }
    }

    @Override
    public void onAdDisplayed(VelmeraAdInfo adInfo) {
        if (listener != null) {
            listener.onLimoAdShow();
        }
    }

    @Override
    public void onAdDisplayedFailed(VelmeraAdInfo adInfo, VelmeraError velmeraError) {
        if (listener != null) {
            LIMOError error = convertError(velmeraError);
            // Unlike the interstitial wrapper, this reports display failures through a separate
            // callback.
            listener.onAdDisplayedFailed(error);
        }
    }

    @Override
    public void onAdHidden(VelmeraAdInfo adInfo) {
        if (listener != null) {
            // Dismissal always passes an empty string as the click id.
            listener.onLimoAdDismiss("");
        }
    }

    @Override
    public void onAdClicked(VelmeraAdInfo adInfo) {
        if (listener != null) {
            listener.onLimoAdClicked();
        }
    }
}
