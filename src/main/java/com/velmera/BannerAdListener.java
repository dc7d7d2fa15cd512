package com.velmera;

import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraError;
import com.velmera.media.bannerAd.VelmeraBannerMaterial;

/**
 * 广告回调方法
 */
public interface BannerAdListener {

    //广告加载
    void onBannerLoad(VelmeraBannerMaterial view, VelmeraAdInfo info);

    //加载失败
    void onBannerFail(String slotId, VelmeraError error);

    //广告点击
    void onBannerClicked(VelmeraAdInfo adInfo);

    //广告折叠
    void onAdViewAdCollapsed(VelmeraAdInfo adInfo);

    //广告展开
    void onAdViewAdExpanded(VelmeraAdInfo adInfo);

    //广告展示
    void onAdViewAdShow(VelmeraAdInfo adInfo);
}
