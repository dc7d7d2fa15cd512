package com.velmera.media.adapter;

import android.app.Activity;

import com.velmera.media.adapter.listener.VelmeraInterstitialAdapterListener;
import com.velmera.media.adapter.params.VelmeraPlatformParams;

/**
 * Unlike the app open adapter, load and show here take the shared VelmeraPlatformParams type.
 */
public interface VelmeraInterstitialAdapter
{

    void loadInterstitialAd(VelmeraPlatformParams params, Activity activity, VelmeraInterstitialAdapterListener listener);

    /**
     * 显示插屏广告。
     *
     * @param activity 对当前 {@link Activity} 的引用。
     * @param listener 一个实现监听器接口 {@link VelmeraInterstitialAdapterListener} 的实例。
     */

    void showInterstitialAd(VelmeraPlatformParams params, Activity activity, VelmeraInterstitialAdapterListener listener);

    /**
     * 检查插屏广告状态的方法。
     *
     * @return <b>true</b> 如果广告已准备好显示，否则 <b>false</b>。
     */
    boolean isReady();

    /**
     * 从适配器中销毁启动的广告。
     */
    void destroy();
}
