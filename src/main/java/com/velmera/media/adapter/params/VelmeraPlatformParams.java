/*
 * Extends the shared adapter parameters with what picks out one platform ad request: its format, a
 * bidding flag, the platform ad unit id, the placement id and the ad info.
 */
package com.velmera.media.adapter.params;

import com.velmera.media.VelmeraAdFormat;
import com.velmera.media.VelmeraAdInfo;

public interface VelmeraPlatformParams extends VelmeraAdapterParams {
    /**
     * 广告格式
     */
    VelmeraAdFormat velmeraAdFormat();

    /**
     * 是否是竞价广告
     */
    boolean isBiddingAd();

    /**
     * 平台广告单元id
     */
    String adUnitId();

    /**
     * 广告位id
     */
    String placementId();

    /**
     * 广告信息
     */
    VelmeraAdInfo getAdInfo();


}
