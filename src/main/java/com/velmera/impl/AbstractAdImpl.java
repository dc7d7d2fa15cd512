/*
 * Drives one ad unit through load, show, bidding notices and teardown, leaving the concrete ad
 * wrapper to subclasses through createAdWrapper. loadAd validates the unit id, then on the main
 * thread checks SDK init, destroyed state and the position config before building the wrapper and
 * starting its load on the CPU task pool. showAd hands the shared ViewAdHolder to that wrapper at
 * most once. isReady, winNotice and lossNotice go through the same wrapper, so they have no effect
 * until a load has created it. destroy marks the instance dead on the main thread, after which
 * load and show stop at the destroyed check.
 */
package com.velmera.impl;

import android.os.Bundle;

import com.velmera.ViewAdHolder;
import com.velmera.common.utils.ThreadUtils;
import com.velmera.core.VelmeraConfig;
import com.velmera.core.wrapper.AdWrapper;
import com.velmera.media.VelmeRaLossInfo;
import com.velmera.media.VelmeraAdFormat;
import com.velmera.media.VelmeraAdLoad;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.VelmeraListener;
import com.velmera.media.model.config.ConfigPositionBean;
import com.velmera.media.model.config.ConfigUnitBean;
import com.velmera.sdk.VelmeraSdkCore;
import com.velmera.utils.VelmeraReportUtils;
import com.velmera.utils.VelmeraUtils;
import com.velmera.utils.FlagUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractAdImpl<T> implements VelmeraAdLoad {
    private final VelmeraSdkCore sdkCore;
    protected final String adUnitId;
    protected final VelmeraAdFormat adFormat;
    protected VelmeraListener listener;
    protected final ViewAdHolder adRequest;
    protected final String instanceId;
    /**
     * Set by the first loadAd that passes the init and destroyed checks and never reset, so each
     * instance starts at most one wrapper load, even when a config check after it fails.
     */
    private final AtomicBoolean loadState = new AtomicBoolean(false);
    /**
     * 是否已展示
     */
    private final AtomicBoolean showState = new AtomicBoolean(false);
    /**
     * Set once by destroy and never cleared; load and show read it inside their main-thread tasks,
     * isReady on the caller's thread.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * Created in loadAd and then read by showAd, isReady, destroy and the bidding notices; it
     * stays null until a load passes every config check.
     */
    private AdWrapper<T, ViewAdHolder> adWrapper;

    public AbstractAdImpl(String adUnitId, VelmeraSdkCore sdkCore, VelmeraAdFormat adFormat) {
        this.instanceId = FlagUtils.generateHybridUUID();
        this.adUnitId = adUnitId;
        this.sdkCore = sdkCore;
        this.adFormat = adFormat;
        // listener is still null at this point; setAdListener later writes the caller's listener
        // into adRequest.listener as well.
        adRequest = new ViewAdHolder(adUnitId, listener, adFormat, instanceId);
    }

    @Override
    public void setSeverExtra(Bundle bundle) {
        adRequest.setBundle(bundle);
    }

    public abstract AdWrapper<T, ViewAdHolder> createAdWrapper();

    @Override
    public void setAdListener(VelmeraListener listener) {
        this.listener = listener;
        // Both copies must be set: showAd and the early loadAd checks use the field, while the
        // config checks in loadAd report through adRequest.listener.
        adRequest.listener = listener;
    }

    @Override
    public void setLocalExtra(Map<String, Object> extras) {
        adRequest.setExtras(extras);
    }

    /**
     * 展示广告
     */
    @Override
    public void showAd() {
        log("VelmeraAdImpl showAd" + adFormat.getValue() + " initState: " + isSdkInit() + " ;" + "destroyState: " + destroyed.get() + ";showState: " + showState.get());
        // Checked on the calling thread, so an invalid unit id fails at once, before any
        // main-thread work is queued.
        if (!VelmeraUtils.isValidString(adUnitId)) {
            if (null != listener) {
                listener.onAdDisplayedFailed(adRequest.toAdInfo(), VelmeraAdapterError.BAD_REQUEST);
            }
            return;
        }
        ThreadUtils.runOnMain("VelmeraAdImpl showAd", () -> {
            //sdk未初始化
            if (!isSdkInit()) {
                if (listener != null) {
                    listener.onAdDisplayedFailed(adRequest.toAdInfo(), VelmeraAdapterError.NOT_INITIALIZED);
                }
                return;
            }
            if (destroyed.get()) {
                if (null != listener) {
                    listener.onAdDisplayedFailed(adRequest.toAdInfo(), new VelmeraAdapterError(1000, "ad is destroy"));
                }
                return;
            }
            // adWrapper is tested first, so when no load has created it the flag stays false and a
            // later call can still show; once the flag is set, further calls do nothing.
            if (adWrapper != null && showState.compareAndSet(false, true)) {
                adWrapper.onModelReady(adRequest);
            }
        });
    }

    @Override
    public void loadAd() {
        if (!VelmeraUtils.isValidString(adUnitId)) {
            if (listener != null) {
                listener.onAdLoadFail(null, VelmeraAdapterError.BAD_REQUEST);
            }
            return;
        }
        ThreadUtils.runOnMain("loadAd", () -> {
            log("VelmeraAdImpl loadAd " + adFormat.getValue() + " initState " + isSdkInit() + " destroyState: " + destroyed.get() + ";loadState: " + loadState.get());
            //sdk未初始化
            if (!isSdkInit()) {
                if (listener != null) {
                    listener.onAdLoadFail(adUnitId, VelmeraAdapterError.NOT_INITIALIZED);
                }
                VelmeraReportUtils.allBiding(adRequest.toAdInfo(), null, VelmeraAdapterError.NOT_INITIALIZED);
                return;
            }
            //已被销毁
            if (destroyed.get()) {
                if (listener != null) {
                    listener.onAdLoadFail(null, new VelmeraAdapterError(1000, "ad is destroy"));
                }
                VelmeraReportUtils.allBiding(adRequest.toAdInfo(), null, new VelmeraAdapterError(1000, "ad is destroy"));
                return;
            }
            // Only the first loadAd that passes the checks above gets past this line; later calls
            // return with no callback.
            if (loadState.compareAndSet(false, true)) {
                ConfigPositionBean positionBean = getPositionConfig(adRequest.getPlacementId());
                if (positionBean == null) {
                    if (adRequest.listener != null) {
                        adRequest.listener.onAdLoadFail(adRequest.getPlacementId(), VelmeraAdapterError.BAD_REQUEST);
                    }
                    return;
                }
                List<ConfigUnitBean> platforms = positionBean.getPlatforms();
                if (platforms == null || platforms.isEmpty()) {
                    log(adRequest.getFormat().getValue() + " " + adRequest.getPlacementId() + " cannot get from net");
                    if (adRequest.listener != null) {
                        adRequest.listener.onAdLoadFail(adRequest.getPlacementId(), VelmeraAdapterError.BAD_REQUEST);
                    }
                    return;
                }
                // The configured format must equal this instance's format ignoring case, so a
                // placement configured for another format fails with BAD_REQUEST.
                if (!positionBean.getFormat().equalsIgnoreCase(adFormat.getValue())) {
                    log(adRequest.getFormat().getValue() + " " + adRequest.getPlacementId() + " ad format error");
                    if (adRequest.listener != null) {
                        adRequest.listener.onAdLoadFail(adRequest.getPlacementId(), VelmeraAdapterError.BAD_REQUEST);
                    }
                    return;
                }
                // The wrapper is assigned on the main thread before the pool task runs, so isReady
                // and the bidding notices can reach it while its load is still in progress.
                adWrapper = createAdWrapper();
                // The wrapper's load runs off the main thread on the CPU task pool, using the
                // platform list from the position config.
                ThreadUtils.getCpuTaskPool().execute(() -> adWrapper.loadAd(adRequest, platforms));
            }
        });
    }

    @Override
    public void destroy() {
        ThreadUtils.runOnMain("VelmeraAdImpl destroy", () -> {
            destroyed.set(true);
            // Only the field is cleared, so later showAd and early loadAd failures no longer reach
            // the caller; adRequest.listener keeps its value.
            listener = null;
            if (adWrapper != null) {
                adWrapper.destroy(adRequest);
            }
            adRequest.load();
            log("destroy " + adFormat.getValue() + " destroyState:" + destroyed.get());
        });
    }

    @Override
    public boolean isReady() {
        // Returns true only when the SDK is initialized, a load has started, destroy has not run
        // and the wrapper itself reports ready.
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
        // Read on every call, so initialization that finishes after construction is seen.
        return sdkCore.getVelmeraSdkConfiguration().isInit();
    }

    public void log(String message) {
        sdkCore.getVelmeraSdkConfiguration().logger.iLog(adFormat.getValue() + "LoadImpl", message);
    }


    public ConfigPositionBean getPositionConfig(String adUnitId) {
        // Looks up the unit's position config in the static VelmeraConfig.positionConfigs; loadAd
        // treats a null result as BAD_REQUEST.
        return VelmeraConfig.positionConfigs.get(adUnitId);
    }

    /**
     * 请求获胜通知竞价
     *
     * @param myBidPrice 我方得到的最终竞价
     */
    @Override
    public void winNotice(double myBidPrice) {
        // Before a load has created the wrapper, bidding results are dropped without any callback.
        if (adWrapper != null) {
            adWrapper.notifyWin(myBidPrice);
        }
    }

    /**
     * 请求失败情况下的竞价
     *
     * @param lossInfo 可详细看{@link VelmeRaLossInfo}
     */
    @Override
    public void lossNotice(VelmeRaLossInfo lossInfo) {
        if (adWrapper != null) {
            adWrapper.notifyLoss(lossInfo);
        }
    }

}
