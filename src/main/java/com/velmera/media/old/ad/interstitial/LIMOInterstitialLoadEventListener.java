/*
 * Lifecycle callbacks for an interstitial. LIMOInterstitialAd calls the loaded, failed, show,
 * clicked and dismiss methods.
 */
package com.velmera.media.old.ad.interstitial;

import com.velmera.media.old.common.LIMOError;

public interface LIMOInterstitialLoadEventListener {

    void onLimoSkippedAd();

    void onLimoAdLoaded();

    void onLimoAdFailed(LIMOError error);

    void onLimoAdShow();

    void onLimoAdClicked();

    void onLimoAdDismiss();

    void onLimoVideoPlayStart();

    void onLimoVideoPlayEnd();
}
