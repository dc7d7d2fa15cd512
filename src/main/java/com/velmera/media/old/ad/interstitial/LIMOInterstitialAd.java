/*
 * Creates a new VelmeraInterstitial on each load after checking the request parameters and
 * destroying any earlier instance. Velmera callbacks then arrive here and are passed to the LIMO
 * listener, with errors converted to string codes. showAd and destroy act on the instance from the
 * most recent load and do nothing before a load or after destroy. Every listener call is skipped
 * when the listener is null.
 */
package com.velmera.media.old.ad.interstitial;

import android.content.Context;

import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraError;
import com.velmera.media.VelmeraListener;
import com.velmera.media.ad.VelmeraInterstitial;
import com.velmera.media.old.common.LIMOError;
import com.velmera.media.old.config.LIMORequestParameters;

/**
 * Adapts VelmeraInterstitial to the LIMO listener. This object is the Velmera listener and forwards
 * each event to the LIMO listener.
 */
public class LIMOInterstitialAd implements VelmeraListener {
    private final Context context;

    private   final LIMORequestParameters parameters;

    private final LIMOInterstitialLoadEventListener listener;

    private VelmeraInterstitial interstitialAd;

    public LIMOInterstitialAd(Context context,LIMORequestParameters parameters, LIMOInterstitialLoadEventListener listener) {
        this.context = context;
        this.parameters = parameters;
        this.listener = listener;
    }

    /**
     * Builds the LIMO code with String.valueOf, so a code of 3 becomes "3". A null error gives
     * code "0" and an empty message.
     */
    private LIMOError convertError(VelmeraError error) {
        String code = "0";
        String message = "";
        if (error != null) {
            code = String.valueOf(error.getCode());
            message = error.getMessage();
        }
        return new LIMOError(code, message);
    }

    public void loadAd() {
        // A missing parameter object or space id is reported immediately as code "-1", and any
        // existing ad is left untouched.
        if (parameters == null || parameters.getSpaceId() == null) {
            if (listener != null) {
                listener.onLimoAdFailed(new LIMOError("-1", "Parameters or spaceId is null"));
            }
            return;
        }

        // Destroying the earlier instance first means only one Velmera interstitial is held per
        // wrapper.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

        String spaceId = parameters.getSpaceId();

        interstitialAd = new VelmeraInterstitial(spaceId);
        // The listener is set before loadAd so that events from this load reach the overrides
        // below.
        interstitialAd.setAdListener(this);
        interstitialAd.loadAd();
    }
    public void showAd() {
        if (interstitialAd != null) {
            interstitialAd.showAd();
        }
    }

    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            // Clearing the field turns a later showAd or a repeated destroy into a no-op.
            interstitialAd = null;
        }
    }

    @Override
    public void onAdLoad(VelmeraAdInfo adInfo) {
        if (listener != null) {
            listener.onLimoAdLoaded();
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
            listener.onLimoAdFailed(error);
        }
    }

    @Override
    public void onAdHidden(VelmeraAdInfo adInfo) {
        if (listener != null) {
            listener.onLimoAdDismiss();
        }
    }

    @Override
    public void onAdClicked(VelmeraAdInfo adInfo) {
        if (listener != null) {
            listener.onLimoAdClicked();
        }
    }

}
