/*
 * Callbacks for the outcome of a native ad load. Success carries no ad, which is read from
 * LIMOUnifiedNativeAd.getNativeAd instead.
 */
package com.velmera.media.old.ad.unified;

import com.velmera.media.old.common.LIMOError;

public interface LIMOUnifiedNativeLoadEventListener {

    void onLimoAdLoad();

    void onLimoAdFailed(LIMOError error);
}
