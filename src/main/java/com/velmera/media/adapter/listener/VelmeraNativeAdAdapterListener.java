/*
 * Load-only callbacks for a native ad: success passes the IVelmeraNativeMaterial and an extra-info
 * Bundle, and failure passes the Bundle with a VelmeraAdapterError.
 */
package com.velmera.media.adapter.listener;

import android.os.Bundle;

import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.nativeAd.IVelmeraNativeMaterial;

public interface VelmeraNativeAdAdapterListener {

    void onNativeAdLoaded(IVelmeraNativeMaterial nativeMaterial, Bundle extraInfo);

    void onNativeAdLoadFailed(Bundle extraInfo, VelmeraAdapterError adapterError);
}
