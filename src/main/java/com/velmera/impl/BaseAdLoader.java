/*
 * Gives callers one facade over a VelmeraAdLoad, keeping its own copy of the unit id, listener and
 * server extras while the wrapped loader does the work.
 */
package com.velmera.impl;

import android.os.Bundle;

import com.velmera.media.VelmeRaLossInfo;
import com.velmera.media.VelmeraAdLoad;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.VelmeraConfig;
import com.velmera.media.VelmeraListener;
import com.velmera.utils.VelmeraUtils;

import java.util.Map;

/**
 * Wraps one VelmeraAdLoad and forwards calls to it. Only loadAd adds its own unit id check.
 */
public abstract class BaseAdLoader {
    protected final VelmeraAdLoad mAdLoad;
    protected String mAdUnitId;
    protected VelmeraListener mVelmeraListener;
    public Bundle customExtra = new Bundle();


    public BaseAdLoader(String adUnitId, VelmeraAdLoad adLoad) {
        this.mAdUnitId = adUnitId;
        this.mAdLoad = adLoad;
        // The loader receives this same Bundle object, which setAdMuted later writes into.
        mAdLoad.setSeverExtra(customExtra);
    }

    public void loadAd() {
        // An invalid id fails here with a null unit id through this class's listener and never
        // reaches the wrapped loader.
        if (VelmeraUtils.isValidString(mAdUnitId)) {
            mAdLoad.loadAd();
        } else {
            if (mVelmeraListener != null)
                mVelmeraListener.onAdLoadFail(null, VelmeraAdapterError.BAD_REQUEST);
        }
    }

    public void setLocalExtra(Map<String, Object> extra) {
        mAdLoad.setLocalExtra(extra);
    }

    /**
     * 设置广告是否需要静音播放
     *
     * @param isMuted 是否静音
     */
    public void setAdMuted(boolean isMuted) {
        customExtra.putBoolean(VelmeraConfig.KEY.IS_MUTED, isMuted);
    }

    /**
     * 请求获胜通知竞价
     *
     * @param myBidPrice 我方得到的最终竞价
     */
    public void winNotice(double myBidPrice) {
        mAdLoad.winNotice(myBidPrice);
    }

    /**
     * 请求失败情况下的竞价
     *
     * @param lossInfo 可详细看{@link VelmeRaLossInfo}
     */
    public void lossNotice(VelmeRaLossInfo lossInfo) {
        mAdLoad.lossNotice(lossInfo);
    }

    public boolean isReady() {
        return mAdLoad.isReady();
    }

    public void destroy() {
        mAdLoad.destroy();
    }

    public void setAdListener(VelmeraListener listener) {
        // Kept locally because loadAd's invalid-id path reports through this field rather than
        // through the wrapped loader.
        this.mVelmeraListener = listener;
        mAdLoad.setAdListener(mVelmeraListener);
    }
}
