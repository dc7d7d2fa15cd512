/*
 * Callbacks for a splash ad's load, display, click and dismiss events. LIMOSplashAd passes false
 * for isPreSplash and an empty click id.
 */
package com.velmera.media.old.ad.splash;

import com.velmera.media.old.common.LIMOError;

/**
 * Listener for ad load event.
 */
public interface LIMOSplashLoadEventListener {

    void onLimoAdLoaded(boolean isPreSplash);

    void onLimoAdFailed(LIMOError error);

    void onLimoAdShow();

    void onLimoAdClicked();

    void onLimoAdDismiss(String clickId);

    void onSportsEventShow();


    void onSportsEventClick(boolean isAutoClick, String clickId);

    void onAdDisplayedFailed(LIMOError error);
}
