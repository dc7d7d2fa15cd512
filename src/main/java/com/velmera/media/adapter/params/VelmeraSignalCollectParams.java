/*
 * Adds an ad format and an extra Bundle to the shared adapter parameters.
 */
package com.velmera.media.adapter.params;

import android.os.Bundle;

import com.velmera.media.VelmeraAdFormat;

public interface VelmeraSignalCollectParams extends VelmeraAdapterParams {
    /**
     * 广告格式
     */
    VelmeraAdFormat adFormat();

    /**
     * 自定义参数
     */
    Bundle collectExtraParameters();
}
