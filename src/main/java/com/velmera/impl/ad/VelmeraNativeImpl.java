/*
 * Loads native ads for one placement id per instance. loadAd runs its checks on the main thread:
 * the SDK must be initialized, the instance not destroyed, and this must be the first load; a
 * position config must exist, with platforms and a matching format. Any failed check reports
 * through the listener; otherwise a NativeAdWrapper loads from the configured platforms. destroy
 * also runs on the main thread, so it is ordered with loadAd's work. The slot built in the
 * constructor carries the listener, extras and bundle to the wrapper.
 */
package com.velmera.impl.ad;

import android.os.Bundle;

import com.velmera.NativeAdLoadListener;
import com.velmera.VelmeraAdSlot;
import com.velmera.common.utils.ThreadUtils;
import com.velmera.core.VelmeraConfig;
import com.velmera.core.wrapper.NativeAdWrapper;
import com.velmera.core.wrapper.AdWrapper;
import com.velmera.media.VelmeRaLossInfo;
import com.velmera.media.VelmeraAdFormat;
import com.velmera.media.VelmeraAdLoadNative;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.adapter.VelmeraNativeAdAdapter;
import com.velmera.media.model.config.ConfigPositionBean;
import com.velmera.media.model.config.ConfigUnitBean;
import com.velmera.sdk.VelmeraSdkCore;
import com.velmera.utils.VelmeraReportUtils;
import com.velmera.utils.VelmeraUtils;
import com.velmera.utils.FlagUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Native ad loader.
 */
public class VelmeraNativeImpl implements VelmeraAdLoadNative {

    private final VelmeraSdkCore sdkCore;
    protected final String adPositionId;
    /**
     * Generated once per instance and carried by the slot, so every load and report from this
     * instance shares it.
     */
    protected final String requestId = FlagUtils.generateHybridUUID();
    protected final VelmeraAdFormat adFormat;
    protected NativeAdLoadListener adListener;
    private final AtomicBoolean loading = new AtomicBoolean(false);
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    private AdWrapper<VelmeraNativeAdAdapter, VelmeraAdSlot> adWrapper;
    private final VelmeraAdSlot adRequest;

    public VelmeraNativeImpl(String adPositionId, VelmeraSdkCore sdkCore) {
        this.adPositionId = adPositionId;
        this.sdkCore = sdkCore;
        this.adFormat = VelmeraAdFormat.NATIVE;
        // adListener is still null here, which is why setAdListener must also update the slot's
        // listener.
        this.adRequest = new VelmeraAdSlot(adPositionId, this.adListener, this.adFormat, this.requestId);
    }


    @Override
    public void setAdListener(NativeAdLoadListener listener) {
        this.adListener = listener;
        this.adRequest.listener = listener;
    }

    @Override
    public void loadAd() {
        // An invalid id fails at once on the calling thread; the other checks wait for the main
        // thread.
        if (VelmeraUtils.isValidString(adPositionId)) {
            ThreadUtils.runOnMain("VelmeraNativeImpl loadAd", () -> {
                log("loadAd " + adFormat.getValue() + " initState " + isSdkInitialized()
                        + " destroyState: " + destroyed.get() + ";loadState: " + loading.get());
                if (!isSdkInitialized()) {
                    if (adListener != null) {
                        // This failure carries the placement id and is also reported; the
                        // destroyed failure below passes a null id.
                        adListener.onAdLoadFail(adPositionId, VelmeraAdapterError.NOT_INITIALIZED);
                    }
                    VelmeraReportUtils.allBiding(this.adRequest.toAdInfo(), null, VelmeraAdapterError.NOT_INITIALIZED);
                    return;
                }
                if (destroyed.get()) {
                    if (adListener != null) {
                        adListener.onAdLoadFail(null, new VelmeraAdapterError(1000, "ad is destroy"));
                    }
                    VelmeraReportUtils.allBiding(this.adRequest.toAdInfo(), null, new VelmeraAdapterError(1000, "ad is destroy"));
                    return;
                }
                // loading is only set here, so just the first call that reaches this point
                // proceeds, and isReady depends on it staying true.
                if (loading.compareAndSet(false, true)) {
                    ConfigPositionBean config = getPositionConfig(adRequest.getPlacementId());
                    // A missing config, empty platforms, or a format other than native (case
                    // ignored) each fail with BAD_REQUEST through the slot's listener and send no
                    // report.
                    if (config == null) {
                        if (adRequest.listener != null) {
                            adRequest.listener.onAdLoadFail(adRequest.getPlacementId(), VelmeraAdapterError.BAD_REQUEST);
                        }
                        return;
                    }
                    List<ConfigUnitBean> platforms = config.getPlatforms();
                    if (platforms == null || platforms.isEmpty()) {
                        log(adRequest.getFormat().getValue() + " " + adRequest.getPlacementId() + " cannot get from net");
                        if (adRequest.listener != null) {
                            adRequest.listener.onAdLoadFail(adRequest.getPlacementId(), VelmeraAdapterError.BAD_REQUEST);
                        }
                        return;
                    }
                    if (!config.getFormat().equalsIgnoreCase(adFormat.getValue())) {
                        log(adRequest.getFormat().getValue() + " " + adRequest.getPlacementId() + " ad format error");
                        if (adRequest.listener != null) {
                            adRequest.listener.onAdLoadFail(adRequest.getPlacementId(), VelmeraAdapterError.BAD_REQUEST);
                        }
                        return;
                    }
                    // The wrapper is kept so that destroy, bidding notices and isReady can reach
                    // it.
                    adWrapper = new NativeAdWrapper(adFormat);
                    adWrapper.loadAd(adRequest, platforms);
                }
            });
        } else if (adRequest.listener != null) {
            adRequest.listener.onAdLoadFail(adRequest.getPlacementId(), VelmeraAdapterError.BAD_REQUEST);
        }
    }

    @Override
    public void destroy() {
        ThreadUtils.runOnMain("VelmeraNativeImpl destroy", () -> {
            // Because this flag is set on the main thread, a loadAd block queued after it sees the
            // flag and fails.
            destroyed.set(true);
            // adListener is dropped here and adRequest.listener by adRequest.load().
            adListener = null;
            if (adWrapper != null) {
                adWrapper.destroy(adRequest);
            }
            adRequest.load();
            log("destroy " + adFormat.getValue() + " destroyState:" + destroyed.get());
        });
    }

    @Override
    public void setLocalExtra(Map<String, Object> extra) {
        // Extras and bundle are stored on the slot that loadAd hands to the wrapper.
        adRequest.setExtras(extra);
    }

    @Override
    public void setCustomExtra(Bundle bundle) {
        adRequest.setBundle(bundle);
    }

    @Override
    public void winNotice(double winPrice) {
        // Notices are dropped while no wrapper exists, that is, before a load has passed its
        // checks.
        if (adWrapper != null) {
            adWrapper.notifyWin(winPrice);
        }
    }

    @Override
    public void lossNotice(VelmeRaLossInfo notice) {
        if (adWrapper != null) {
            adWrapper.notifyLoss(notice);
        }
    }

    @Override
    public boolean isReady() {
        // Ready only when the SDK is initialized, a load has started, the instance is not
        // destroyed, and the wrapper reports ready.
        if (!this.isSdkInitialized()) {
            return false;
        }
        if (!this.loading.get()) {
            return false;
        }
        if (this.destroyed.get()) {
            return false;
        }
        if (adWrapper != null) {
            return adWrapper.isReady();
        }
        return false;
    }

    public boolean isSdkInitialized() {
        return sdkCore.getVelmeraSdkConfiguration().isInit();
    }

    public void log(String message) {
        sdkCore.getVelmeraSdkConfiguration().logger.iLog(this.adFormat.getValue() + "LoadImpl", message);
    }

    public ConfigPositionBean getPositionConfig(String positionId) {
        // Returns null when no config is held for the id, for example after clearCache.
        return VelmeraConfig.positionConfigs.get(positionId);
    }

}
