package com.velmera.media.adapter.listener;

import android.os.Bundle;

import com.velmera.media.VelmeraAdapterError;

/**
 * The {@link VelmeraAppOpenAdapterListener} interface is for receiving loading callback.
 */
public interface VelmeraAppOpenAdapterListener {

    /**
     * Called when an app open ad loaded.
     *
     * @param extraInfo 加载成功时的额外信息
     * @param ad   bid instance from third party mediation network.
     */
    void onAppOpenAdLoaded(Bundle extraInfo, Object ad);

    /**
     * Called when an app open ad failed to load.
     *
     * @param extraInfo 加载失败时的额外信息
     * @param error {@link VelmeraAdapterError} provided.
     */
    void onAppOpenAdLoadFailed(Bundle extraInfo, VelmeraAdapterError error);

    /**
     * Called when an app open ad displayed.
     *
     * @param extraInfo 示例化后的额外信息
     */
    void onAppOpenAdDisplayed(Bundle extraInfo);

    /**
     * Called when an app open ad failed to displayed.
     *
     * @param extraInfo 示例化后的额外信息
     */
    void onAppOpenAdDisplayFailed(Bundle extraInfo, VelmeraAdapterError error);

    /**
     * Called when an app open ad clicked.
     *
     * @param extraInfo 示例化后的额外信息
     */
    void onAppOpenAdClicked(Bundle extraInfo);

    /**
     * Called when an app open ad hidden.
     *
     * @param extraInfo 示例化后的额外信息
     */
    void onAppOpenAdHidden(Bundle extraInfo);
}
