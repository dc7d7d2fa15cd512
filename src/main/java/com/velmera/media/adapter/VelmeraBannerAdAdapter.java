package com.velmera.media.adapter;

import android.app.Activity;

import com.velmera.media.adapter.listener.VelmeraBannerListener;
import com.velmera.media.adapter.params.VelmeraPlatformParams;

/**
 * There is no show method. The loaded view reaches the caller as VelmeraBannerMaterial through
 * onAdViewLoaded.
 */
public interface VelmeraBannerAdAdapter 
{
    void loadBannerAd(VelmeraPlatformParams params, Activity activity, VelmeraBannerListener listener);

    /**
     * 检查横幅广告状态的方法。
     *
     * @return <b>true</b> 如果广告已准备好显示，否则 <b>false</b>。
     */
    boolean isReady();

    /**
     * 从适配器中销毁启动的广告。
     */
    public void destroy();
}
