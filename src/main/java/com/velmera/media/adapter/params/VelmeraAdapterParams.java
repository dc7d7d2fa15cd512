package com.velmera.media.adapter.params;

import android.os.Bundle;

import com.velmera.sdk.AdCustomController;
import com.velmera.sdk.VelmeraCustomController;
import com.velmera.sdk.VelmeraInitConfig;

import java.util.Map;

/**
 * 广告参数
 */
public interface VelmeraAdapterParams {
    /**
     * 初始化参数
     */
    VelmeraInitConfig getInitExtraParameters();

    /**
     * 外部控制广告参数
     */
    Map<String, Object> getLocalExtraParameters();

    /**
     * 自定义参数
     */
    Bundle getCustomExtraParameters();

    /**
     * 调试模式
     */
    boolean debugMode();

    /**
     * 定制化配置
     */
    VelmeraCustomController getCustomController();

    /**
     * 海外定制化配置
     */
    AdCustomController getOverseasCustomController();
}
