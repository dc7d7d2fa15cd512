package com.velmera.media.adapter;

import android.app.Activity;

import com.velmera.media.adapter.listener.VelmeraNativeAdAdapterListener;
import com.velmera.media.adapter.params.VelmeraPlatformParams;

/**
 * There is no show method. The loaded ad reaches the caller as IVelmeraNativeMaterial through the
 * listener.
 */
public interface VelmeraNativeAdAdapter
{

    void loadNativeAd(VelmeraPlatformParams platformParams, Activity activity, VelmeraNativeAdAdapterListener listener);

    /**
     * 检查原生广告状态的方法。
     *
     * @return <b>true</b> 如果广告已准备好显示，否则 <b>false</b>。
     */
    boolean isReady();

    /**
     * 从适配器中销毁启动的广告。
     */
    void destroy();
}
