/*
 * Runs one native ad load as a local auction. Every configured platform adapter is loaded together
 * through LoadTaskManager with a per-placement timeout, and the platforms that filled are ranked
 * by revenue times discount. A bidding request to AdApiClient then picks the winner. The winner
 * becomes currentLoader and its material goes to the slot listener on the main thread, while every
 * other filled loader gets a loss callback and is destroyed through release. When the bid cache is
 * on, or when the request fails and HTTP retry is allowed, the best local bid stored in
 * winningBidData is used instead of a server answer.
 */
package com.velmera.core.wrapper;

import android.os.Bundle;

import com.velmera.VelmeraAdSlot;
import com.velmera.AdDataHolder;
import com.velmera.BaseAd;
import com.velmera.LoadTimer;
import com.velmera.MaterialRequestHelper;
import com.velmera.ResultCallback;
import com.velmera.common.utils.ThreadUtils;
import com.velmera.core.VelmeraConfig;
import com.velmera.core.loader.processor.LoadTask;
import com.velmera.core.loader.processor.LoadTaskManager;
import com.velmera.core.loader.processor.SingleTaskManager;
import com.velmera.core.net.AdApiClient;
import com.velmera.media.VelmeRaLossInfo;
import com.velmera.media.VelmeRaPlatform;
import com.velmera.media.VelmeraAdFormat;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.Logger;
import com.velmera.media.adapter.VelmeraAdapterBase;
import com.velmera.media.adapter.VelmeraNativeAdAdapter;
import com.velmera.media.adapter.listener.VelmeraNativeAdAdapterListener;
import com.velmera.media.model.BaseBean;
import com.velmera.media.model.bidding.BiddingBean;
import com.velmera.media.model.bidding.BiddingParams;
import com.velmera.media.model.bidding.BidingUnitData;
import com.velmera.media.model.config.ConfigUnitBean;
import com.velmera.media.nativeAd.IVelmeraNativeMaterial;
import com.velmera.sdk.VelmeraSdkConfiguration;
import com.velmera.utils.ActivityUtils;
import com.velmera.utils.VelmeraReportUtils;
import com.velmera.utils.VelmeraUtils;
import com.velmera.utils.FlagUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class NativeAdWrapper extends AdWrapper<VelmeraNativeAdAdapter, VelmeraAdSlot> {
    /**
     * Pairs the material an adapter delivered with the extras bundle that came with it.
     */
    public static class NativeMaterialHolder {
        Bundle extras;
        IVelmeraNativeMaterial material;
        public NativeMaterialHolder(Bundle extras, IVelmeraNativeMaterial material){
            this.extras = extras;
            this.material = material;
        }
    }

    public NativeAdWrapper(VelmeraAdFormat adFormat) {
        super(adFormat);
    }

    /**
     * Static switch shared by all native wrappers; when true, startBidding skips the server and
     * reuses winningBidData if that bid's loader is still in the map.
     */
    private static boolean lbEnabled = false;
    private final LoadTimer loadTimer = new LoadTimer();
    /**
     * Discount of the platform behind winningBidData; applyCachedBid multiplies the origin price
     * by it.
     */
    private double priceRatio = 1;
    private BidingUnitData winningBidData; // 加载成功的平台中折扣后价值最高的出价数据，用于竞价缓存
    /**
     * Highest revenue times discount seen so far, starting at Double.MIN_VALUE, the smallest
     * positive double. Like winningBidData it is an instance field that loadAd does not reset, so
     * both carry over between loads on the same wrapper.
     */
    double bestBidPrice = Double.MIN_VALUE;
    /**
     * The key is built as is_ plus the lowercased native label plus _lb. A value of 1 turns the
     * bid cache on and any other value turns it off. A null or empty map, or an exception, leaves
     * it unchanged.
     */
    public static void updateBiddingConfig(Map<String, Object> biddingConfig) {
        try {
            if (biddingConfig == null || biddingConfig.isEmpty()) {
                return;
            }
            lbEnabled = VelmeraUtils.safeToInt(biddingConfig.get("is_" + VelmeraAdFormat.NATIVE.getLabel().toLowerCase() + "_lb")) == 1;
        } catch (Exception e) {
            System.err.println(e.getMessage());  // 打印异常信息
        }
    }

    /**
     * adDataList holds one unit per filled platform, and loaderMap maps each loader's createTime
     * to that loader, so a winning bid time from the server or the cache resolves back to a
     * loader.
     */
    private void startBidding(VelmeraAdSlot adSlot, List<BidingUnitData> adDataList, Map<Long, PlatformNativeLoader> loaderMap) {
        loadTimer.markBidingBefore();
        // 开启竞价缓存且缓存的出价平台仍在本地时，直接使用缓存的出价
        if (lbEnabled && winningBidData != null && loaderMap.containsKey(winningBidData.getBidTime())) {
            applyCachedBid(winningBidData, loaderMap, adSlot);
            return;
        }

        // Every path through both callbacks ends in exactly one of onBiddingWon or
        // onBiddingFailed.
        AdApiClient.requestBidding(new BiddingParams(adSlot.getPlacementId(), adSlot.getRequestId(), adFormat.getLabel(), adDataList), new ResultCallback<BaseBean<BiddingBean>>() {
            @Override
            public void onSuccess(BaseBean<BiddingBean> data) {
                // The round counts as failed when the wrapper is destroyed, the response code is
                // not 200, any level of the payload is null, or the winner's bid time is not one
                // of this load's loaders. A null response is reported as code ERROR_CODE_BIDDING_DESTROY.
                if (destroyed || data == null || data.getCode() != 200 || data.getData() == null || data.getData().getWinningAd() == null
                        || !loaderMap.containsKey(data.getData().getWinningAd().getBidTime())) {
                    // 竞价失败情况
                    onBiddingFailed(loaderMap, adSlot, data == null ? VelmeraAdapterError.ERROR_CODE_BIDDING_DESTROY : data.getCode(), data == null ? "biding ad not find" : data.getMessage());
                } else {
                    // 竞价成功情况
                    onBiddingWon(data.getData().getWinningAd(), loaderMap, adSlot);
                }
            }

            // This fallback ignores lbEnabled and depends only on httpErrorRetryEnabled, the
            // destroyed flag and the cached loader still being present.
            @Override
            public void onFailure(int code, String msg) {
                // 请求失败时，允许的话改用缓存的出价
                if (httpErrorRetryEnabled && !destroyed && winningBidData != null && loaderMap.containsKey(winningBidData.getBidTime())) {
                    applyCachedBid(winningBidData, loaderMap, adSlot);
                    return;
                }
                onBiddingFailed(loaderMap, adSlot, code, msg);
            }
        });

    }

    /**
     * When destroyed, the listener is not called and the fixed BIDDING_DESTROY error is reported.
     * Otherwise the code and message become the error sent to the listener on the main thread.
     * Either way the timing is closed, the round is reported, and every loader in the map is told
     * it lost at bestBidPrice times 1.2 rounded before it is released; for example, 2.0 gives
     * round(2.4) = 2.
     */
    private void onBiddingFailed(Map<Long, PlatformNativeLoader> loaderMap, VelmeraAdSlot adSlot, int code, String msg) {
        VelmeraAdapterError bidError;
        if (destroyed) {
            bidError = VelmeraAdapterError.BIDDING_DESTROY;
        } else {
            bidError = new VelmeraAdapterError(code, msg);
            ThreadUtils.runOnMain("AdNativeWrapper biding failure", () -> {
                log("load " + adFormat.getLabel() + " load win error: " + msg);
                if (adSlot.listener != null) {
                    adSlot.listener.onAdLoadFail(adSlot.getPlacementId(), bidError);
                }
            });
        }
        loadTimer.markBidingAfter();
        VelmeraReportUtils.allBiding(adSlot.toAdInfo(), loadTimer.getTimings(), bidError);
        notifyLosingAds(loaderMap, Math.round(bestBidPrice * 1.2));
    }

    /**
     * 应用缓存的竞价数据
     */
    private void applyCachedBid(BidingUnitData bidingUnitData, Map<Long, PlatformNativeLoader> loaderMap, VelmeraAdSlot adSlot) {
        // Both callers pass winningBidData itself, so this reads and overwrites that same object.
        // For example, a stored price of 3.0 and a priceRatio of 0.8 give an origin price of 3.0
        // and a price of round(2.4) = 2.
        bidingUnitData.setOriginPrice(winningBidData.getPrice());
        bidingUnitData.setPrice(Math.round(bidingUnitData.getOriginPrice() * priceRatio));
        onBiddingWon(bidingUnitData, loaderMap, adSlot);
    }

    /**
     * Callers check that the bid time is a key of loaderMap before calling. The winning loader
     * records the discounted price as its bid price and the origin price as its revenue.
     */
    private void onBiddingWon(BidingUnitData data, Map<Long, PlatformNativeLoader> loaderMap, VelmeraAdSlot adSlot) {
        // 保存当前竞价成功的平台对象
        this.currentLoader = loaderMap.get(data.getBidTime());
        // 处理竞价成功的逻辑
        PlatformNativeLoader platformLoader = this.currentLoader;
        if (platformLoader != null) {
            platformLoader.platformBean.setBidPrice(data.getPrice());
            platformLoader.platformBean.setRevenue(data.getOriginPrice());
            // The adapter is told here that it won only when ADX is off, with the server's second
            // price as the loss info.
            if (!VelmeraConfig.adxEnabled) {
                ((VelmeraAdapterBase) platformLoader.adapter).onBidingCallback(true, new VelmeRaLossInfo(VelmeRaPlatform.getByLabel(platformLoader.platformBean.platform), data.getSecondPrice()));
            }

            ThreadUtils.runOnMain("AdNativeWrapper biding success", () -> {
                if (adSlot.listener != null) {
                    adSlot.listener.onAdLoad(platformLoader.nativeResult.material, platformLoader.getAdInfo());
                }
            });

            loadTimer.markBidingAfter();
            // The winner's extras bundle is merged into the timing map, so the bidding report
            // carries those entries too.
            if (currentLoader.platformBean.bundleExtras != null) {
                loadTimer.getTimings().putAll(currentLoader.platformBean.bundleExtras);
            }
            VelmeraReportUtils.allBiding(this.currentLoader.getAdInfo(), loadTimer.getTimings(), null);
            log("load " + loadTimer.getLoadDuration() + " " + adFormat.getLabel() + " binding win: "+ currentLoader.platformBean.platform + " local cache size: " + loaderMap.size());

            // The winner is removed first so that notifyLosingAds, which releases every loader
            // left in the map, does not destroy it.
            loaderMap.remove(data.getBidTime());
            notifyLosingAds(loaderMap, data.getOriginPrice());
        }
    }

    /**
     * Loader that won the last auction. destroy clears it, and isReady, notifyWin and notifyLoss
     * do nothing while it is null.
     */
    protected PlatformNativeLoader currentLoader;

    /**
     * With no adapters created, the call reports and fails with BAD_REQUEST and stops. Otherwise
     * each adapter is wrapped in a loader set to LOAD, and all of them are started as one batch.
     */
    @Override
    public void loadAd(VelmeraAdSlot adSlot, List<ConfigUnitBean> configs) {
        loadTimer.markRequest();
        List<AdDataHolder<VelmeraNativeAdAdapter>> adaptersList = createPlatforms(adSlot, configs);
        if (adaptersList.isEmpty()) {
            ThreadUtils.runOnMain("AdNativeWrapper loadFail", () -> {
                if (!destroyed && adSlot.listener != null) {
                    adSlot.listener.onAdLoadFail(adSlot.getPlacementId(), VelmeraAdapterError.BAD_REQUEST);
                }
            });

            VelmeraReportUtils.allBiding(adSlot.toAdInfo(), loadTimer.getTimings(), new VelmeraAdapterError(1000, "load platform empty"));
            log("load " + adFormat.getLabel() + " create platform empty");
            return;
        }

        List<PlatformNativeLoader> loaderList = new ArrayList<>();
        List<LoadTask<NativeMaterialHolder>> loadTasks = new ArrayList<>();
        Map<String, Object> reportParams = new HashMap<>();
        StringBuilder requestPlatform = new StringBuilder();

        // requestPlatform becomes a comma-separated list of platform names, for example a,b for
        // two adapters, and is reported as request_platform.
        for (AdDataHolder<VelmeraNativeAdAdapter> adData : adaptersList) {
            PlatformNativeLoader platformLoader = new PlatformNativeLoader(adData);
            platformLoader.setLoadType(LoadTask.Action.LOAD);
            loaderList.add(platformLoader);
            loadTasks.add(platformLoader);

            if (requestPlatform.length() > 0) requestPlatform.append(",");
            requestPlatform.append(adData.platform);
        }

        log("load " + adFormat.getLabel() + " create platform " + requestPlatform);
        reportParams.put("request_platform", requestPlatform.toString());
        VelmeraReportUtils.allLoadRequest(adSlot.toAdInfo(), reportParams);
        // The callback decides from each loader's own loaded flag rather than from loadedResults,
        // so a platform counts as filled only if its material request had completed when the
        // callback runs.
        LoadTaskManager.getInstance().loadAll(loadTasks, VelmeraConfig.getNativeTimeout(adSlot.getPlacementId()), loadedResults -> {

            List<String> successList = new ArrayList<>();
            List<String> errorList = new ArrayList<>();
            List<BidingUnitData> adUnitList = new ArrayList<>();
            Map<Long, PlatformNativeLoader> loaderMap = new HashMap<>();

            Iterator<PlatformNativeLoader> iterator = loaderList.iterator();
            while (iterator.hasNext()) {
                PlatformNativeLoader loader = iterator.next();
                AdDataHolder<VelmeraNativeAdAdapter> platformAd = loader.platformBean;

                // Loaders that did not fill are dropped from loaderList and destroyed at once, so
                // loaderList ends up holding only filled platforms.
                if (!platformAd.loaded) {
                    iterator.remove(); // 直接删除，无需额外集合
                    errorList.add(loader.platformBean.platform);
                    loader.release();
                    continue;
                }


                // 组装部分数据
                adUnitList.add(platformAd.toUnitData());
                // The key is the createTime assigned in the loader's constructor, the value that
                // the winning bid time is matched against.
                loaderMap.put(loader.platformBean.createTime, loader);
                successList.add(loader.platformBean.platform);

                // 平台价值评估 保留最大值
                // Ranks by revenue times discount. The stored price is unrounded, e.g. a revenue of
                // 2.5 with a discount of 0.8 gives 2.
                if ((platformAd.getRevenue() * platformAd.discount) > bestBidPrice) {
                    // 折扣后的报价
                    bestBidPrice = platformAd.getRevenue() * platformAd.discount;
                    winningBidData = platformAd.toUnitData();
                    priceRatio = platformAd.discount;
                }
            }

            HashMap<String, Object> loadResult = new HashMap<>();
            loadResult.put("load_success", String.join(",", successList));
            loadResult.put("load_error", String.join(",", errorList));
            VelmeraReportUtils.allLoad(adSlot.toAdInfo(), loadResult);

            log("load success size: " + loaderList.size());
            // With nothing filled, the listener gets NO_FILL unless the wrapper was destroyed, and
            // that report is also sent from the main thread.
            if (loaderList.isEmpty()) {
                ThreadUtils.runOnMain("AdNativeWrapper cache empty loadFail", () -> {
                    if (!destroyed && adSlot.listener != null) {
                        adSlot.listener.onAdLoadFail(adSlot.getPlacementId(), VelmeraAdapterError.NO_FILL);
                    }
                    VelmeraReportUtils.allBiding(adSlot.toAdInfo(), loadTimer.getTimings(), VelmeraAdapterError.NO_FILL);
                });
            } else {
                // If destroy was called during loading, every filled loader is told it lost and is
                // released, and no bid request is made.
                if (destroyed) {
                    notifyLosingAds(loaderMap, Math.round(bestBidPrice * 1.2));
                    VelmeraReportUtils.allBiding(adSlot.toAdInfo(), loadTimer.getTimings(), VelmeraAdapterError.LOAD_DESTROY);
                } else {
                    startBidding(adSlot, adUnitList, loaderMap);
                }
            }
        });
    }

    /**
     * Each entry gets a loss callback that names currentLoader's platform as the winner, or Other
     * when there is none, and is then released. The map itself is not cleared.
     */
    public void notifyLosingAds(Map<Long, PlatformNativeLoader> loaderMap, double winPrice) {
        if (!loaderMap.isEmpty()) {
            // 处理失败的应用并销毁其他平台对象
            for (Map.Entry<Long, PlatformNativeLoader> entry : loaderMap.entrySet()) {
                PlatformNativeLoader loadWrapper = entry.getValue();
                ((VelmeraAdapterBase) loadWrapper.adapter).onBidingCallback(false, new VelmeRaLossInfo(VelmeRaPlatform.getByLabel(currentLoader == null ? VelmeRaPlatform.Other.getLabel() : currentLoader.platformBean.platform), winPrice));
                loadWrapper.release();
            }
        }
    }

    /**
     * Marks the wrapper destroyed first, which later load and bidding results check. The destroy
     * is reported against the winner's info when there is a winner, and the winner is then
     * released.
     */
    @Override
    public void destroy(BaseAd ad) {
        super.destroy(ad);
        log("load " + adFormat.getLabel() + " destroy");
        VelmeraReportUtils.adDestroy(currentLoader == null ? ad.toAdInfo() : currentLoader.getAdInfo());
        if (currentLoader != null) {
            currentLoader.release();
            currentLoader = null;
        }
    }

    /**
     * An exception from the adapter's readiness check counts as not ready.
     */
    @Override
    public boolean isReady() {
        try {
            PlatformNativeLoader loader = currentLoader;
            if (loader != null) {
                if (loader.adapter.isReady()) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reports the win and forwards it to the winning adapter; nothing happens before an auction is
     * won or after destroy.
     */
    @Override
    public void notifyWin(double winPrice) {
        if (currentLoader != null) {
            VelmeraReportUtils.winNotice(true, currentLoader.getAdInfo(), new VelmeRaLossInfo(winPrice));
            ((VelmeraAdapterBase) currentLoader.adapter).onBidingCallback(true, new VelmeRaLossInfo(winPrice));
        }
    }

    @Override
    public void notifyLoss(VelmeRaLossInfo lossInfo) {
        if (currentLoader != null && lossInfo != null) {
            VelmeraReportUtils.winNotice(false, currentLoader.getAdInfo(), lossInfo);
            ((VelmeraAdapterBase) currentLoader.adapter).onBidingCallback(false, lossInfo);
        }
    }

    /**
     * One platform's task. With the LOAD action it calls the adapter and reports through the
     * listener handed to load, and with DESTROY it destroys the adapter. The loaded flag and the
     * price it sets on platformBean are what NativeAdWrapper reads once the batch finishes.
     */
    public static class PlatformNativeLoader implements LoadTask<NativeMaterialHolder> {
        private final VelmeraNativeAdAdapter adapter;
        private final AdDataHolder<VelmeraNativeAdAdapter> platformBean;
        private LoadTask.Action loadType = LoadTask.Action.LOAD;
        private LoadTask.LoadListener<NativeMaterialHolder> loadCallback;
        private final NoopNativeAdListener nativeLoadListener;
        /**
         * The same flag object is passed to every adLoad report from this loader, whether the
         * report comes from success, failure or an exception.
         */
        private final AtomicBoolean reportPending = new AtomicBoolean(true);
        private static final String TAG = "PlatformNativeLoad";
        public VelmeraAdFormat adFormat;
        private NativeMaterialHolder nativeResult;  // 广告的加载对象

        public PlatformNativeLoader(AdDataHolder<VelmeraNativeAdAdapter> platformAdData) {
            this.adapter = platformAdData.adObject;
            this.platformBean = platformAdData;
            this.adFormat = platformAdData.adFormat;
            // createTime is overwritten here, so the key this loader has in loaderMap is fixed
            // when the loader is built.
            platformAdData.createTime = FlagUtils.getBidingTime();
            // 原生回调监听
            this.nativeLoadListener = new NoopNativeAdListener() {
                @Override
                public void onNativeAdLoaded(IVelmeraNativeMaterial material, Bundle extras) {
                    // Runs on the main thread. Currency and revenue are taken from the extras
                    // before the material request, so unit data built later carries the adapter's
                    // price. A null material makes requireNonNull throw.
                    ThreadUtils.runOnMain("onNativeAdLoaded", () -> {
                        nativeResult = new NativeMaterialHolder(extras, Objects.requireNonNull(material));
                        if (extras != null){
                            platformAdData.currency = extras.getString("currency");
                            platformAdData.updatePrice(extras.getDouble("revenue"));
                            platformAdData.setBundleExtras(extras);
                        }

                        // 请求物料
                        MaterialRequestHelper.requestMaterial(material.getMaterialObj(), platformAdData.toAdInfo(), platformAdData.materialMapper,
                                (params, err) -> {
                                    // 加载成功
                                    platformAdData.loaded = true;
                                    VelmeraSdkConfiguration.Instance.logger.iLog(TAG, "onNativeAdLoaded success");
                                    platformAdData.biddingParams = params;
                                    // loaded is set before the task reports success, so the loadAd
                                    // callback treats this platform as filled.
                                    loadCallback.onSuccess(new NativeMaterialHolder(extras, material));
                                    VelmeraReportUtils.adLoad(reportPending, getAdInfo(), platformAdData.bundleExtras, null);
                                });
                    });
                }

                @Override
                public void onNativeAdLoadFailed(Bundle extras, VelmeraAdapterError velmeraAdError) {
                    ThreadUtils.runOnMain("onNativeAdLoadFailed", () -> {
                        // Passes a null result and the adapter error to the task manager; loaded
                        // stays false, so loadAd treats this platform as failed.
                        loadCallback.onError(null, velmeraAdError);
                        VelmeraSdkConfiguration.Instance.logger.iLog(TAG, "onNativeAdLoadFailed: " + velmeraAdError.getMessage());
                        VelmeraReportUtils.adLoad(reportPending, getAdInfo(), platformAdData.bundleExtras, velmeraAdError);
                    });
                }
            };
        }

        public void setLoadType(LoadTask.Action loadType) {
            this.loadType = loadType;
        }

        /**
         * 线程类型，支持同步主线程销毁
         */
        @Override
        public LoadTask.ThreadMode getThreadMode() {
            // Adapters that do not extend VelmeraAdapterBase always run off the main thread.
            if (!(adapter instanceof VelmeraAdapterBase)) {
                return LoadTask.ThreadMode.ASYNC;
            }
             // For LOAD, the adapter chooses by format whether loading must run on the UI thread;
             // for DESTROY, it chooses for destroy. A null answer counts as async.
             Boolean mainThreadRun = loadType == LoadTask.Action.LOAD ? ((VelmeraAdapterBase) adapter).shouldLoadAdsOnUiThread(adFormat) : ((VelmeraAdapterBase) adapter).shouldDestroyOnUiThread();
            return Boolean.TRUE.equals(mainThreadRun) ? LoadTask.ThreadMode.MAIN : LoadTask.ThreadMode.ASYNC;
        }
        /**
         * 负责执行具体的加载/销毁逻辑，通过回调返回结果
         */
        @Override
        public void load(LoadTask.LoadListener<NativeMaterialHolder> callback) {
            // The top activity is the context for loading. For DESTROY, success with a null result
            // is reported right after adapter.destroy returns.
            if (loadType == LoadTask.Action.LOAD) {
                this.loadCallback = callback;
                adapter.loadNativeAd(new BiddingPlatformParams(platformBean.adUnitId, adFormat, platformBean.extras, platformBean.bundle, getAdInfo()),
                        ActivityUtils.getTopActivity(), nativeLoadListener);
            } else {
                adapter.destroy();
                callback.onSuccess(null);
            }
        }

        @Override
        public NativeMaterialHolder handleError(Throwable throwable) {
            if (loadType == LoadTask.Action.LOAD) {
                VelmeraReportUtils.adLoad(reportPending, getAdInfo(), platformBean.bundleExtras, new VelmeraAdapterError(1000, throwable.getMessage()));
            } else if (loadType == LoadTask.Action.DESTROY) {
                VelmeraReportUtils.adDisplayed(getAdInfo(), platformBean.bundleExtras, new VelmeraAdapterError(1000, throwable.getMessage()));
            }
            VelmeraSdkConfiguration.Instance.logger.eLog(TAG, platformBean.platform + " " + loadType + " onException: " + throwable.getMessage());
            return null;
        }

        public VelmeraAdInfo getAdInfo() {
            return platformBean.toAdInfo();
        }

        /**
         * The action is switched before scheduling so that load runs the destroy branch; after
         * this the loader cannot load again unless setLoadType is called.
         */
        public void release() {
            // 切换成操作为 destroy
            setLoadType(LoadTask.Action.DESTROY);
            // 执行销毁
            SingleTaskManager.load(this, result -> {
                Logger.iInner(TAG, "load " + platformBean.platform + " destroy success");
            });
        }
    }

    /**
     * Implements both callbacks as no-ops; PlatformNativeLoader overrides them with its own
     * handling.
     */
    public static class NoopNativeAdListener implements VelmeraNativeAdAdapterListener {

        @Override
        public void onNativeAdLoaded(IVelmeraNativeMaterial material, Bundle extras) {

        }

        @Override
        public void onNativeAdLoadFailed(Bundle extras, VelmeraAdapterError velmeraAdError) {

        }
    }
}
