package com.velmera;

import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraError;
import com.velmera.media.nativeAd.IVelmeraNativeMaterial;

/**
 * 原生广告加载监听
 */
public interface NativeAdLoadListener {
    // 物料加载成功，返回物料回调
    void onAdLoad(IVelmeraNativeMaterial nativeMaterial, VelmeraAdInfo info);

    // 物料加载失败，返回回调
    void onAdLoadFail(String adUnitId, VelmeraError error);
}
