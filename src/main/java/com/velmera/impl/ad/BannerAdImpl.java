/*
 * Runs the banner load for one ad unit with the same sequence of checks as AbstractAdImpl, but
 * with a BannerAdListener and an AdBannerWrapper it builds itself. load validates the unit id,
 * then on the main thread checks SDK init, destroyed state and the position config before creating
 * the wrapper and calling its loadAd. isReady, destroy and the bidding notices all go through the
 * wrapper created by load, so they have no effect before it exists.
 */
package com.velmera.impl.ad;

import android.os.Bundle;

import com.velmera.AdHolder;
import com.velmera.BannerAdListener;
import com.velmera.common.utils.ThreadUtils;
import com.velmera.core.VelmeraConfig;
import com.velmera.core.wrapper.AdBannerWrapper;
import com.velmera.media.VelmeRaLossInfo;
import com.velmera.media.VelmeraAdFormat;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.model.config.ConfigPositionBean;
import com.velmera.media.model.config.ConfigUnitBean;
import com.velmera.sdk.VelmeraSdkCore;
import com.velmera.utils.VelmeraReportUtils;
import com.velmera.utils.VelmeraUtils;
import com.velmera.utils.FlagUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class BannerAdImpl {
    private final VelmeraSdkCore sdkCore;
    protected final String adUnitId;
    protected final VelmeraAdFormat adFormat = VelmeraAdFormat.BANNER;
    protected final String instanceId;
    protected BannerAdListener listener;

    private final AdHolder adRequest;

    /**
     * Set by the first load past the init and destroyed checks and never reset, so a failed config
     * check still blocks later loads, which return with no callback.
     */
    private final AtomicBoolean loadState = new AtomicBoolean(false);
    /**
     * 是否已被销毁
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * Null until load passes every config check; read by isReady, destroy and the bidding notices.
     */
    private AdBannerWrapper adWrapper;

    public BannerAdImpl(String adUnitId, VelmeraSdkCore sdkCore) {
        this.instanceId = FlagUtils.generateHybridUUID();
        this.adUnitId = adUnitId;
        this.sdkCore = sdkCore;
        // listener is still null here. The holder's listener is filled only by setListener.
        adRequest = new AdHolder(adUnitId, listener, adFormat, instanceId);
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
        // Both copies are needed: the main-thread init and destroyed checks use the field, while
        // the id and config checks use adRequest.listener.
        adRequest.listener = listener;
    }

    public void load() {
        // Unlike the later checks, this one reports through adRequest.listener with the placement
        // id.
        if (!VelmeraUtils.isValidString(adUnitId)) {
            if (adRequest.listener != null) {
                adRequest.listener.onBannerFail(adRequest.getPlacementId(), VelmeraAdapterError.BAD_REQUEST);
            }
            return;
        }
        ThreadUtils.runOnMain("VelmeraBannerImpl load", () -> {
            log("loadAd " + adFormat.getValue() + " initState " + isSdkInit() + " destroyState: " + destroyed.get() + ";loadState: " + loadState.get());
            //sdk未初始化
            if (!isSdkInit()) {
                if (listener != null) {
                    // The init failure reports the raw adUnitId, while the destroyed branch below
                    // reports a null id.
                    listener.onBannerFail(adUnitId, VelmeraAdapterError.NOT_INITIALIZED);
                }
                VelmeraReportUtils.allBiding(adRequest.toAdInfo(), null, VelmeraAdapterError.NOT_INITIALIZED);
                return;
            }
            //已被销毁
            if (destroyed.get()) {
                if (listener != null) {
                    listener.onBannerFail(null, new VelmeraAdapterError(1000, "ad is destroy"));
                }
                VelmeraReportUtils.allBiding(adRequest.toAdInfo(), null, new VelmeraAdapterError(1000, "ad is destroy"));
                return;
            }
            if (loadState.compareAndSet(false, true)) {
                ConfigPositionBean positionBean = getPositionConfig(adRequest.getPlacementId());
                if (positionBean == null) {
                    if (adRequest.listener != null) {
                        adRequest.listener.onBannerFail(adRequest.getPlacementId(), VelmeraAdapterError.BAD_REQUEST);
                    }
                    return;
                }
                List<ConfigUnitBean> platforms = positionBean.getPlatforms();
                if (platforms == null || platforms.isEmpty()) {
                    log(adRequest.getFormat().getValue() + " " + adRequest.getPlacementId() + " cannot get from net");
                    if (adRequest.listener != null) {
                        adRequest.listener.onBannerFail(adRequest.getPlacementId(), VelmeraAdapterError.BAD_REQUEST);
                    }
                    return;
                }
                // A position whose configured format differs from the banner value, ignoring case,
                // is refused, so a placement of another format cannot load as a banner.
                if (!positionBean.getFormat().equalsIgnoreCase(adFormat.getValue())) {
                    log(adRequest.getFormat().getValue() + " " + adRequest.getPlacementId() + " ad format error");
                    if (adRequest.listener != null) {
                        adRequest.listener.onBannerFail(adRequest.getPlacementId(), VelmeraAdapterError.BAD_REQUEST);
                    }
                    return;
                }
                // Unlike AbstractAdImpl, loadAd runs directly inside the main-thread task.
                adWrapper = new AdBannerWrapper(adFormat);
                adWrapper.loadAd(adRequest, platforms);
            }
        });
    }

    public void destroy() {
        ThreadUtils.runOnMain("VelmeraBannerImpl destroy", () -> {
            destroyed.set(true);
            // Only the field is cleared; adRequest.listener keeps the banner listener after
            // destroy.
            listener = null;
            if (adWrapper != null) {
                adWrapper.destroy(adRequest);
            }
            adRequest.load();
            log("destroy " + adFormat.getValue() + " destroyState:" + destroyed.get());
        });
    }

    public boolean isReady() {
        // Returns true only when the SDK is initialized, a load has started, destroy has not run
        // and the wrapper reports ready.
        if (!isSdkInit()) {
            return false;
        }
        if (!loadState.get()) {
            return false;
        }
        if (destroyed.get()) {
            return false;
        }
        if (adWrapper != null) {
            return adWrapper.isReady();
        }
        return false;
    }

    public boolean isSdkInit() {
        // Read on each call, so initialization that finishes after construction is seen.
        return sdkCore.getVelmeraSdkConfiguration().isInit();
    }

    public void log(String message) {
        sdkCore.getVelmeraSdkConfiguration().logger.iLog(adFormat.getValue() + "LoadImpl", message);
    }


    public ConfigPositionBean getPositionConfig(String adUnitId) {
        // A null result from this lookup makes load fail with BAD_REQUEST through
        // adRequest.listener.
        return VelmeraConfig.positionConfigs.get(adUnitId);
    }

    public void setLocalExtra(Map<String, Object> extras) {
        adRequest.setExtras(extras);
    }

    public void setServerExtra(Bundle bundle) {
        adRequest.setBundle(bundle);
    }

    /**
     * 请求获胜通知竞价
     *
     * @param myBidPrice 我方得到的最终竞价
     */
    public void winNotice(double myBidPrice) {
        // Dropped silently when no load has created a wrapper yet.
        if (adWrapper != null) {
            adWrapper.notifyWin(myBidPrice);
        }
    }

    /**
     * 请求失败情况下的竞价
     *
     * @param lossInfo 可详细看{@link VelmeRaLossInfo}
     */
    public void lossNotice(VelmeRaLossInfo lossInfo) {
        // Like winNotice, a loss result before the wrapper exists has no effect.
        if (adWrapper != null) {
            adWrapper.notifyLoss(lossInfo);
        }
    }
}
