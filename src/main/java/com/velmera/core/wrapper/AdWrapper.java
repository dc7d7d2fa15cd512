/*
 * Base for format-specific ad wrappers. Subclasses implement loading, readiness and win or loss
 * notices. This class supplies adapter creation through PlatformAdapterLoader, a destroyed flag,
 * logging tagged with the format, and a process-wide switch for reusing a cached bid after an HTTP
 * error. The nested BiddingPlatformParams carries per-platform request data into an adapter's load
 * call and always marks it as a bidding request.
 */
package com.velmera.core.wrapper;

import android.os.Bundle;

import com.velmera.AdDataHolder;
import com.velmera.BaseAd;
import com.velmera.PlatformAdapterLoader;
import com.velmera.impl.params.VelmeraPlatformParamsImpl;
import com.velmera.media.VelmeRaLossInfo;
import com.velmera.media.VelmeraAdFormat;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.model.config.ConfigUnitBean;
import com.velmera.sdk.VelmeraSdkConfiguration;
import com.velmera.utils.VelmeraUtils;

import java.util.List;
import java.util.Map;

public abstract class AdWrapper<T, Model extends BaseAd> {
    public VelmeraAdFormat adFormat;
    /**
     * Set by destroy and read by subclasses to route results that arrive after teardown; nothing
     * here sets it back to false.
     */
    protected  boolean destroyed = false;
    public AdWrapper(VelmeraAdFormat adFormat){
        this.adFormat = adFormat;
    }


    /**
     * 抽象方法，开发者需要实现具体的广告加载逻辑
     *
     * @param model   具体的广告实体
     * @param configs 配置单元列表
     */
    public abstract void loadAd(Model model, List<ConfigUnitBean> configs);

    public List<AdDataHolder<T>> createPlatforms(BaseAd baseAd, List<ConfigUnitBean> configs) {
        return PlatformAdapterLoader.createAdapters(baseAd, configs);
    }

    public void onModelReady(Model model) {

    }

    public void destroy(BaseAd baseAd) {
        this.destroyed = true;
    }


    public abstract boolean isReady();


    public abstract void notifyWin(double price);

    public abstract void notifyLoss(VelmeRaLossInfo lossInfo);

    /**
     * The log tag is the format label followed by AdWrapper, or just AdWrapper when no format was
     * given.
     */
    public void log(String logMessage) {
        VelmeraSdkConfiguration.Instance.logger.iLog((adFormat != null ? adFormat.getLabel() : "") + "AdWrapper", logMessage);
    }

    /**
     * Static, so one config update applies to every wrapper instance; it stays true until a config
     * sets the forbid flag.
     */
    protected static boolean httpErrorRetryEnabled = true;

    /**
     * A null or empty map leaves the flag unchanged. A key value of 1 disables the retry and any
     * other value enables it. Any exception is printed to stderr and leaves the flag as it was.
     */
    public static void updateHttpErrorConfig(Map<String, Object> anchorConfig) {
        try {
            if (anchorConfig == null || anchorConfig.isEmpty()) {
                return;
            }
            httpErrorRetryEnabled = VelmeraUtils.safeToInt(anchorConfig.get("is_forbid_http_error_lb")) != 1;
        } catch (Exception e) {
            System.err.println(e.getMessage());  // 打印异常信息
        }
    }


    public static class BiddingPlatformParams extends VelmeraPlatformParamsImpl {
        private final String adUnitId;
        private final VelmeraAdFormat format;
        private final Map<String, Object> localExtras;
        private final VelmeraAdInfo adInfo;

        public BiddingPlatformParams(String adUnitId, VelmeraAdFormat format, Map<String, Object> localExtras, Bundle bundle, VelmeraAdInfo adInfo) {
            this.adUnitId = adUnitId;
            this.localExtras = localExtras;
            this.format = format;
            this.adInfo = adInfo;
            this.customExtras = bundle;
        }

        @Override
        public Map<String, Object> getLocalExtraParameters() {
            return localExtras;
        }

        private final Bundle customExtras;
        @Override
        public Bundle getCustomExtraParameters() {
            return customExtras;
        }

        @Override
        public VelmeraAdInfo getAdInfo() {
            return adInfo;
        }

        @Override
        public VelmeraAdFormat velmeraAdFormat() {
            return format;
        }

        @Override
        public boolean isBiddingAd() {
            return true;
        }

        @Override
        public String adUnitId() {
            // A null unit id comes back as an empty string, while placementId below always returns
            // null for these params.
            return adUnitId != null ? adUnitId : "";
        }

        @Override
        public String placementId() {
            return null;
        }
    }
}
