/*
 * Adds to the platform parameters an app-open request's preload flag, its two timeouts and the
 * ViewGroup that will hold the ad view.
 */
package com.velmera.media.adapter.params;

import android.view.ViewGroup;

public interface VelmeraAppOpenPlatformParams extends VelmeraPlatformParams {
    /**
     * 是否预加载
     */
    boolean isPreload();

    /**
     * 超时时间
     */
    int getTimeOut();

    /**
     * 请求超时时间
     */
    int getRequestTimeout();

    /**
     * 广告容器
     */
    ViewGroup getAppOpenViewGroup();
}
