/*
 * A pair of callbacks through which a native ad load reports either the loaded ad or the error.
 */
package com.velmera.media.nativeOverseas;

import com.velmera.media.VelmeraError;
import com.velmera.media.nativeAd.VelmeraNativeAd;

public interface NativeVelmeraLoadListener {

    void onNativeAdLoaded(VelmeraNativeAd nativeAd);

    void onNativeAdLoadFail(VelmeraError error);
}
