/*
 * Runs one banner auction across several ad platforms for a placement. loadAd makes one
 * PlatformBannerLoader per platform and hands them all to LoadTaskManager with the placement's
 * banner timeout. The completion callback drops failed loaders and keeps the best local revenue
 * times discount in topBidData. It then fails, releases everything if destroyed, or starts
 * bidding, either on the local best price or through the bid service. The winner becomes
 * currentLoader and its material goes to the holder's listener on the main thread; every other
 * loader gets a loss notice and is destroyed. Each PlatformBannerLoader is a task that loads in
 * LOAD state and tears its adapter down in DESTROY state.
 */
package com.velmera.core.wrapper;

import android.os.Bundle;

import com.velmera.AdDataHolder;
import com.velmera.AdHolder;
import com.velmera.BaseAd;
import com.velmera.LoadTimer;
import com.velmera.MaterialRequestHelper;
import com.velmera.ResultCallback;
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
import com.velmera.media.adapter.VelmeraBannerAdAdapter;
import com.velmera.media.adapter.listener.VelmeraBannerListener;
import com.velmera.media.bannerAd.VelmeraBannerMaterial;
import com.velmera.media.model.BaseBean;
import com.velmera.media.model.bidding.BiddingBean;
import com.velmera.media.model.bidding.BiddingParams;
import com.velmera.media.model.bidding.BidingUnitData;
import com.velmera.media.model.config.ConfigUnitBean;
import com.velmera.sdk.VelmeraSdkConfiguration;
import com.velmera.common.utils.ThreadUtils;
import com.velmera.utils.ActivityUtils;
import com.velmera.utils.VelmeraReportUtils;
import com.velmera.utils.VelmeraUtils;
import com.velmera.utils.FlagUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdBannerWrapper extends AdWrapper<VelmeraBannerAdAdapter, AdHolder> {

    /**
     * Double.MIN_VALUE is the smallest positive double, so a load whose revenue times discount is
     * zero or below never becomes topBidData. The best price is stored unrounded: revenue 3.4 at
     * discount 0.5 gives 1.7.
     */
    double bestPrice = Double.MIN_VALUE;
    /**
     * The auction winner, null until onBidWon sets it and again after destroy; notifyWin,
     * notifyLoss, isReady and AdBannerWrapperCallback all work through it.
     */
    protected PlatformBannerLoader currentLoader;

    /**
     * 本地加载结果中出价最高的广告数据
     */
    private BidingUnitData topBidData;

    /**
     * Static, so one value is shared by every banner wrapper; when true, startBidding skips the
     * network bid and awards the local top price.
     */
    private static boolean lbFlagEnabled = false;
    /**
     * Collects request, before-bid and after-bid marks; its timings map goes with every allBiding
     * report, and the winner's bundle extras are merged into it.
     */
    private final LoadTimer bidTracker = new LoadTimer();
    /**
     * Discount of the platform that last set bestPrice; applyWinningPrice scales the winner's
     * price by it.
     */
    private double priceRatio = 1.0;

    /**
     * The key is "is_" plus the lowercased banner label plus "_lb", and only a value that
     * safeToInt turns into 1 enables the flag. A null or empty map leaves the flag as it was, and
     * so does an exception thrown before the assignment.
     */
    public static void updateBannerLbFlag(Map<String, Object> data) {
        if (data != null && !data.isEmpty()) {
            try {
                String adFormat = VelmeraAdFormat.BANNER.getLabel().toLowerCase();
                String lbKey = "is_" + adFormat + "_lb";
                lbFlagEnabled = VelmeraUtils.safeToInt(data.get(lbKey)) == 1;
            } catch (Exception e) {
                System.err.println(e.getMessage());
            }
        }
    }

    /**
     * 构造函数
     *
     * @param adFormat 广告格式
     */
    public AdBannerWrapper(VelmeraAdFormat adFormat) {
        super(adFormat);
    }

    @Override
    public void loadAd(AdHolder holder, List<ConfigUnitBean> configs) {
        // 创建平台数据
        List<AdDataHolder<VelmeraBannerAdAdapter>> platformDataList = createPlatforms(holder, configs);
        // Marked before the empty check so the failure report below still carries a request time.
        bidTracker.markRequest();

        // With no platforms built, the listener gets BAD_REQUEST on the main thread (skipped if
        // destroyed), a bidding failure with code 1000 is reported, and no load task runs.
        if (platformDataList.isEmpty()) {
            ThreadUtils.runOnMain("AdBannerWrapper loadFail", () -> {
                if (!destroyed && holder.listener != null)
                    holder.listener.onBannerFail(holder.getPlacementId(), VelmeraAdapterError.BAD_REQUEST);
            });
            VelmeraReportUtils.allBiding(holder.toAdInfo(), bidTracker.getTimings(), new VelmeraAdapterError(1000, "load platform empty"));
            log("load " + adFormat.getLabel() + " create platform empty");
            return;
        }

        // 准备加载任务列表
        List<PlatformBannerLoader> loaders = new ArrayList<>();
        List<LoadTask<LoadedBanner>> loadTasks = new ArrayList<>();
        Map<String, Object> reportData = new HashMap<>();
        StringBuilder requestPlatforms = new StringBuilder();

        // Each loader goes into both lists: loadTasks feeds the task manager, and loaders is
        // filtered later by the same objects' results.
        for (AdDataHolder<VelmeraBannerAdAdapter> platformData : platformDataList) {
            PlatformBannerLoader loader = new PlatformBannerLoader(platformData);
            loader.setState(LoadTask.Action.LOAD);
            loaders.add(loader);
            loadTasks.add(loader);

            // 构建请求平台列表
            if (requestPlatforms.length() > 0) requestPlatforms.append(",");
            requestPlatforms.append(platformData.platform);
        }

        log("load " + adFormat.getLabel() + " create platform " + requestPlatforms);
        reportData.put("request_platform", requestPlatforms.toString());
        VelmeraReportUtils.allLoadRequest(holder.toAdInfo(), reportData);

        // 运行加载处理器
        runLoadProcessors(holder, loadTasks, loaders);
    }

    /**
     * 运行加载处理器
     *
     * @param holder        广告容器
     * @param loadTasks     加载任务列表
     * @param platformLoads 平台加载器列表
     */
    private void runLoadProcessors(AdHolder holder, List<LoadTask<LoadedBanner>> loadTasks, List<PlatformBannerLoader> platformLoads) {
        // 执行所有加载任务
        LoadTaskManager.getInstance().loadAll(loadTasks,
                // 设置超时时间
                VelmeraConfig.getBannerTimeout(holder.getPlacementId()),
                // 加载完成回调
                results -> {
                    // 筛选加载成功的平台
                    Iterator<PlatformBannerLoader> iterator = platformLoads.iterator();

                    List<String> platformSuccess = new ArrayList<>();
                    List<String> platformError = new ArrayList<>();
                    List<BidingUnitData> dataList = new ArrayList<>();
                    // Keyed by createTime, the bid-time flag each loader's constructor stamps on
                    // its data; bid results name their unit by getBidTime, and lookups use that
                    // key.
                    Map<Long, PlatformBannerLoader> platformMap = new HashMap<>();
                    // Removing failed loaders through the iterator leaves platformLoads holding
                    // only loaded ones, so the size logged below is the success count and the
                    // empty check below means nothing loaded.
                    while (iterator.hasNext()) {
                        PlatformBannerLoader loader = iterator.next();
                        AdDataHolder<VelmeraBannerAdAdapter> platformData = loader.platformData;
                        // The loaded flag is set only after the material request completes, so a
                        // platform that reported success but had not finished that step counts as
                        // failed here.
                        if (!platformData.loaded) {
                            iterator.remove();
                            platformError.add(platformData.platform);

                            // 销毁加载失败的广告适配器
                            loader.destroy();
                        } else {
                            dataList.add(platformData.toUnitData());
                            platformMap.put(platformData.createTime, loader);
                            platformSuccess.add(platformData.platform);

                            // A strict greater-than, so on a tie the earlier loader keeps the top
                            // spot; revenue 2.0 at discount 0.8 gives 1.6 and beats a stored 1.5.
                            if (platformData.getRevenue() * platformData.discount > bestPrice) {
                                bestPrice = platformData.getRevenue() * platformData.discount;
                                topBidData = platformData.toUnitData();
                                priceRatio = platformData.discount;
                            }
                        }
                    }

                    HashMap<String, Object> localMap = new HashMap<>();
                    localMap.put("load_success", String.join(",", platformSuccess));
                    localMap.put("load_error", String.join(",", platformError));
                    // 报告加载结果
                    VelmeraReportUtils.allLoad(holder.toAdInfo(), localMap);
                    log("load success size: " + platformLoads.size());

                    // 如果没有可参与价格竞争的广告，回调加载失败
                    if (platformLoads.isEmpty()) {
                        ThreadUtils.runOnMain("AdBannerWrapper cache empty loadFail", () -> {
                            if (!destroyed && holder.listener != null)
                                holder.listener.onBannerFail(holder.getPlacementId(), VelmeraAdapterError.NO_FILL);
                            VelmeraReportUtils.allBiding(holder.toAdInfo(), bidTracker.getTimings(), VelmeraAdapterError.NO_FILL);
                        });
                    } else if (destroyed) {
                        // With no winner, losers are told the winner is Other at round(bestPrice ×
                        // 1.2): bestPrice 1.7 gives 2.04, rounded to 2.
                        notifyLosers(platformMap, Math.round(bestPrice * 1.2));
                        ThreadUtils.runOnMain("load destroy", () -> {
                            VelmeraReportUtils.allBiding(holder.toAdInfo(), bidTracker.getTimings(), VelmeraAdapterError.LOAD_DESTROY);
                        });
                    } else {
                        // 发起竞价
                        startBidding(holder, dataList, platformMap);
                    }
                });
    }

    private void startBidding(AdHolder holder, List<BidingUnitData> dataList, Map<Long, PlatformBannerLoader> platformMap) {
        // The local shortcut and the network bid both end in onBidWon or onBidFailed, which record
        // the matching after-bid mark.
        bidTracker.markBidingBefore();

        // 开关开启时直接使用本地最高价竞价
        if (lbFlagEnabled && topBidData != null && platformMap.containsKey(topBidData.getBidTime())) {
            applyWinningPrice(topBidData, platformMap, holder);
            return;
        }

        // 构建竞价参数
        BiddingParams biddingParams = new BiddingParams(holder.getPlacementId(), holder.getRequestId(), adFormat.getLabel(), dataList);

        // 发起网络竞价请求
        AdApiClient.requestBidding(biddingParams, new ResultCallback<BaseBean<BiddingBean>>() {
            @Override
            public void onSuccess(BaseBean<BiddingBean> response) {
                // A destroyed wrapper, a non-200 code, missing data or a winner outside this
                // round's loaders all end in onBidFailed. A null response is reported as ERROR_CODE_BIDDING_DESTROY.
                if (!destroyed && response != null && response.getCode() == 200 && response.getData() != null) {
                    BidingUnitData winningAd = response.getData().getWinningAd();
                    if (winningAd != null && platformMap.containsKey(winningAd.getBidTime())) {
                        onBidWon(winningAd, platformMap, holder);
                        return;
                    }
                }
                // A null response is reported with the code ERROR_CODE_BIDDING_DESTROY and the
                // message "biding ad not find"; otherwise the response's own code and message are
                // passed on.
                onBidFailed(platformMap, holder, response == null ? VelmeraAdapterError.ERROR_CODE_BIDDING_DESTROY : response.getCode(), response == null ? "biding ad not find" : response.getMessage());
            }

            @Override
            public void onFailure(int code, String message) {
                // 网络请求失败时回退到本地最高价
                if (httpErrorRetryEnabled && !destroyed && topBidData != null && platformMap.containsKey(topBidData.getBidTime())) {
                    applyWinningPrice(topBidData, platformMap, holder);
                } else {
                    onBidFailed(platformMap, holder, code, message);
                }
            }
        });
    }

    private void onBidFailed(Map<Long, PlatformBannerLoader> platformMap, AdHolder holder, int code, String message) {
        // A destroyed wrapper is reported as BIDDING_DESTROY whatever the service said, and its
        // listener is not called.
        VelmeraAdapterError error = destroyed
                ? VelmeraAdapterError.BIDDING_DESTROY
                : new VelmeraAdapterError(code, message);

        if (!destroyed) {
            ThreadUtils.runOnMain("AdBannerWrapper biding failure", () -> {
                log("load " + adFormat.getLabel() + " load win error: " + message);
                if (holder.listener != null)
                    holder.listener.onBannerFail(holder.getPlacementId(), error);
            });
        }

        // Marked before the report so the timings include the bid end.
        bidTracker.markBidingAfter();
        VelmeraReportUtils.allBiding(holder.toAdInfo(), bidTracker.getTimings(), error);
        // No platform won, so every loaded platform gets a loss notice at round(bestPrice × 1.2)
        // and is destroyed.
        notifyLosers(platformMap, Math.round(bestPrice * 1.2));
    }

    /**
     * Both callers pass the topBidData field itself, so the parameter and this.topBidData name the
     * same object. Its stored price becomes the origin price, and the bid price is round(origin ×
     * priceRatio): origin 3.4 at ratio 0.5 gives 1.7, rounded to 2.
     */
    private void applyWinningPrice(BidingUnitData topBidData, Map<Long, PlatformBannerLoader> platformMap, AdHolder holder) {
        topBidData.setOriginPrice(this.topBidData.getPrice());
        topBidData.setPrice(Math.round(topBidData.getOriginPrice() * priceRatio));
        onBidWon(topBidData, platformMap, holder);
    }

    private void onBidWon(BidingUnitData biddingData, Map<Long, PlatformBannerLoader> platformMap, AdHolder holder) {
        // 安全获取中标平台加载器
        PlatformBannerLoader winnerLoader = platformMap.get(biddingData.getBidTime());
        // Every caller has already checked that platformMap contains this bid time.
        currentLoader = winnerLoader;
        if (winnerLoader != null) {
            // 设置出价金额
            winnerLoader.platformData.setBidPrice(biddingData.getPrice());
            winnerLoader.platformData.setRevenue(biddingData.getOriginPrice());

            // 未开启ADX时直接通知中标平台
            if (!VelmeraConfig.adxEnabled)
                ((VelmeraAdapterBase) currentLoader.adapter).onBidingCallback(true, new VelmeRaLossInfo(VelmeRaPlatform.getByLabel(currentLoader.platformData.platform), biddingData.getSecondPrice()));

            // The listener gets the material before the wrapper callback is attached, so platform
            // clicks and expand or collapse events reach the holder only after this runs.
            ThreadUtils.runOnMain("AdBannerWrapper biding success", () -> {
                if (holder.listener != null)
                    holder.listener.onBannerLoad(winnerLoader.loadedAd.material, winnerLoader.getAdInfo());
                winnerLoader.setExternalListener(new AdBannerWrapperCallback(this, holder));
            });

            // 记录竞价时间
            bidTracker.markBidingAfter();
            // Merged before the report so the winning platform's extras travel with the bid
            // timings.
            if (currentLoader.platformData.bundleExtras != null)
                bidTracker.getTimings().putAll(currentLoader.platformData.bundleExtras);

            VelmeraReportUtils.allBiding(currentLoader.getAdInfo(), bidTracker.getTimings(), null);

            log("load " + bidTracker.getLoadDuration() + " " + adFormat.getLabel() + " binding win: " + currentLoader.platformData.platform + " local cache size: " + platformMap.size());
            // 通知其他竞价失败的平台
            platformMap.remove(biddingData.getBidTime());

            // 通知其余平台竞价失败并销毁
            notifyLosers(platformMap, biddingData.getOriginPrice());
        }
    }

    /**
     * Each loser is told it lost to currentLoader's platform, or to Other when there is none. It
     * is then destroyed through its DESTROY task. The map itself is left unchanged.
     */
    public void notifyLosers(Map<Long, PlatformBannerLoader> platformMap, double price) {
        if (!platformMap.isEmpty()) {
            for (Map.Entry<Long, PlatformBannerLoader> entry : platformMap.entrySet()) {
                PlatformBannerLoader loser = entry.getValue();
                PlatformBannerLoader winner = currentLoader;
                ((VelmeraAdapterBase) loser.adapter).onBidingCallback(false,
                        new VelmeRaLossInfo(VelmeRaPlatform.getByLabel(winner == null
                                ? VelmeRaPlatform.Other.getLabel() : winner.platformData.platform), price));
                loser.destroy();
            }
        }
    }

    @Override
    public void destroy(BaseAd ad) {
        super.destroy(ad);
        log("load " + adFormat.getLabel() + " destroy");
        // Reports with the winner's ad info when there is a winner, otherwise with the info of the
        // ad passed in; the winner is then torn down and cleared.
        VelmeraReportUtils.adDestroy(currentLoader == null ? ad.toAdInfo() : currentLoader.getAdInfo());
        if (currentLoader != null) {
            currentLoader.destroy();
            currentLoader = null;
        }
    }

    @Override
    public boolean isReady() {
        try {
            // Reading the field once keeps the null check and the adapter call on the same loader;
            // any exception from the adapter counts as not ready.
            PlatformBannerLoader cur = currentLoader;
            if (cur == null) return false;
            if (cur.adapter.isReady()) return true;
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Override
    public void notifyWin(double price) {
        // Without a winner there is nothing to notify; otherwise the win is reported and the price
        // forwarded to the winning adapter.
        if (currentLoader != null) {
            VelmeraReportUtils.winNotice(true, currentLoader.getAdInfo(), new VelmeRaLossInfo(price));
            ((VelmeraAdapterBase) currentLoader.adapter).onBidingCallback(true, new VelmeRaLossInfo(price));
        }
    }

    @Override
    public void notifyLoss(VelmeRaLossInfo lossInfo) {
        // A null loss info is ignored like a missing winner.
        if (currentLoader != null && lossInfo != null) {
            VelmeraReportUtils.winNotice(false, currentLoader.getAdInfo(), lossInfo);
            ((VelmeraAdapterBase) currentLoader.adapter).onBidingCallback(false, lossInfo);
        }
    }

    /**
     * 平台广告加载器
     * 负责单个广告平台的加载逻辑
     */
    public static class PlatformBannerLoader implements LoadTask<LoadedBanner> {
        private static final String TAG = "PlatformBannerLoad";

        private final VelmeraBannerAdAdapter adapter;
        private final EmptyBannerListener adListener;
        /**
         * Null until the bid is won; adListener forwards click, show, collapse and expand events
         * to it, and the destroy branch of load clears it.
         */
        private EmptyBannerListener externalListener;
        private final AdDataHolder<VelmeraBannerAdAdapter> platformData;
        /**
         * Decides what load does and which thread hint getThreadMode asks for: LOAD loads the ad
         * and any other state destroys the adapter.
         */
        private Action loadState = Action.LOAD;
        /**
         * Set by load in LOAD state; adListener needs it before the adapter reports success or
         * failure.
         */
        private LoadListener<LoadedBanner> loadCallback;
        /**
         * Passed to every adLoad report this loader makes, so all of them share one flag.
         */
        private final AtomicBoolean reported = new AtomicBoolean(true);
        /**
         * Filled on the adapter's load callback; onBidWon hands its material to the listener.
         */
        private LoadedBanner loadedAd;

        /**
         * 构造函数
         *
         * @param data 平台数据
         */
        public PlatformBannerLoader(AdDataHolder<VelmeraBannerAdAdapter> data) {
            // 初始化适配器
            this.adapter = data.adObject;

            // 保存平台数据
            this.platformData = data;

            // 记录竞价时间标识
            data.createTime = FlagUtils.getBidingTime();
            // 创建适配器监听器

            this.adListener = new EmptyBannerListener() {
                // Runs on the main thread: it keeps the material, takes currency and revenue from
                // the extras, then completes the load task only inside the material request
                // callback.
                @Override
                public void onAdViewLoaded(VelmeraBannerMaterial ad, Bundle extras) {
                    // 切到主线程处理加载成功
                    ThreadUtils.runOnMain("onAdViewLoaded", () -> {
                        // 保存加载的广告
                        loadedAd = new LoadedBanner(ad, extras);
                        // Without extras, the stored currency and price stay unchanged.
                        if (extras != null) {
                            data.currency = extras.getString("currency");
                            data.updatePrice(extras.getDouble("revenue"));
                            data.setBundleExtras(extras);
                        }
                        MaterialRequestHelper.requestMaterial(
                                ad.getMaterialObj(), data.toAdInfo(), data.materialMapper, (materialParams, err) -> {
                                    data.loaded = true;
                                    VelmeraSdkConfiguration.Instance.logger.iLog(TAG, "onAdViewAdLoaded success");
                                    data.biddingParams = materialParams;
                                    loadCallback.onSuccess(new LoadedBanner(ad, extras));
                                    VelmeraReportUtils.adLoad(reported, getAdInfo(), data.bundleExtras, null);
                                }
                        );
                    });


                }

                // Ignored once the loader has moved to DESTROY; a null error reaches the task as
                // NO_FILL but is reported as given.
                @Override
                public void onAdViewLoadFailed(Bundle extras, VelmeraAdapterError error) {
                    // 切到主线程处理加载失败
                    ThreadUtils.runOnMain("onAdViewLoadFailed", () -> {
                        // 只有在加载状态下才处理
                        if (loadState == Action.LOAD) {
                            VelmeraSdkConfiguration.Instance.logger.iLog(TAG, "onAdViewAdLoadFailed: " + (error == null ? "null" : error.getMessage()));
                            loadCallback.onError(null, (error == null ? VelmeraAdapterError.NO_FILL : error));
                            VelmeraReportUtils.adLoad(reported, getAdInfo(), data.bundleExtras, error);
                        }
                    });
                }

                // The show, collapse and expand handlers below follow the same pattern: forward to
                // the external listener if one is attached, then report. Expand has no report.
                @Override
                public void onAdViewClicked(Bundle extras) {
                    // 切到主线程处理广告点击
                    ThreadUtils.runOnMain("onAdViewClicked", () -> {
                        VelmeraSdkConfiguration.Instance.logger.iLog(TAG, "onAdViewAdClicked");
                        if (externalListener != null) externalListener.onAdViewClicked(extras);
                        VelmeraReportUtils.adClick(getAdInfo(), data.bundleExtras);
                    });
                }

                @Override
                public void onAdViewShow(Bundle extras) {
                    // 切到主线程处理广告显示
                    ThreadUtils.runOnMain("onAdViewShow", () -> {
                        VelmeraSdkConfiguration.Instance.logger.iLog(TAG, "onAdViewAdShow");
                        if (externalListener != null) externalListener.onAdViewShow(extras);
                        VelmeraReportUtils.adDisplayed(getAdInfo(), data.bundleExtras, null);
                    });
                }

                @Override
                public void onAdViewCollapsed(Bundle extras) {
                    // 切到主线程处理广告收起
                    ThreadUtils.runOnMain("onAdViewCollapsed", () -> {
                        VelmeraSdkConfiguration.Instance.logger.iLog(TAG, "onAdViewCollapsed");
                        if (externalListener != null) externalListener.onAdViewCollapsed(extras);
                        VelmeraReportUtils.adHidden(getAdInfo());
                    });
                }

                @Override
                public void onAdViewExpanded(Bundle extras) {
                    // 切到主线程处理广告展开
                    ThreadUtils.runOnMain("onAdViewExpanded", () -> {
                        VelmeraSdkConfiguration.Instance.logger.iLog(TAG, "onAdViewExpanded");
                        if (externalListener != null) externalListener.onAdViewExpanded(extras);
                    });
                }
            };
        }


        public void setExternalListener(EmptyBannerListener externalListener) {
            this.externalListener = externalListener;
        }

        public void setState(Action targetState) {
            loadState = targetState;
        }

        /**
         * 获取线程模式
         * 根据适配器设置决定在主线程还是异步线程执行
         */
        @Override
        public ThreadMode getThreadMode() {
            // Adapters outside VelmeraAdapterBase always run async, and a null hint also counts as
            // async.
            if (!(adapter instanceof VelmeraAdapterBase))
                return ThreadMode.ASYNC;

            // Loading asks the adapter for a hint for this ad format; destroying asks for a
            // separate destroy hint.
            Boolean runOnUiThread;
            if (loadState == Action.LOAD) {
                // 根据平台和广告格式决定是否在主线程执行
                runOnUiThread = ((VelmeraAdapterBase) adapter).
                        shouldLoadAdsOnUiThread(platformData.adFormat);
            } else {
                runOnUiThread = ((VelmeraAdapterBase) adapter).shouldDestroyOnUiThread();
            }
            // Only an explicit TRUE selects the main thread.
            return Boolean.TRUE.equals(runOnUiThread) ? ThreadMode.MAIN : ThreadMode.ASYNC;
        }

        /**
         * 执行加载操作
         *
         * @param listener 加载监听器
         */
        @Override
        public void load(LoadListener<LoadedBanner> listener) {
            // The same task object serves both phases, so destroy only has to change the state and
            // resubmit it.
            if (loadState == Action.LOAD) {
                this.loadCallback = listener;
                // 创建加载参数
                BiddingPlatformParams params = new BiddingPlatformParams(
                        platformData.adUnitId,
                        platformData.adFormat,
                        platformData.extras,
                        platformData.bundle,
                        // 添加广告信息
                        getAdInfo()
                );
                // 开始加载广告
                adapter.loadBannerAd(params, ActivityUtils.getTopActivity(), adListener);
            } else {
                // Destroy completes the task with a null result so the task manager sees it as
                // finished.
                adapter.destroy();
                externalListener = null;
                listener.onSuccess(null);
            }
        }


        /**
         * 处理加载或销毁过程中的异常并上报
         *
         * @param e 异常
         */
        @Override
        public LoadedBanner handleError(Throwable e) {
            // A thrown load is reported as a load error with code 1000, a thrown destroy through
            // the display report. Null is returned as the task result either way.
            if (loadState == Action.LOAD) {
                VelmeraReportUtils.adLoad(reported, getAdInfo(), platformData.bundleExtras, new VelmeraAdapterError(1000, e.getMessage()));
            } else if (loadState == Action.DESTROY) {
                VelmeraReportUtils.adDisplayed(getAdInfo(), platformData.bundleExtras, new VelmeraAdapterError(1000, e.getMessage()));
            }

            VelmeraSdkConfiguration.Instance.logger.eLog(TAG, platformData.platform + " " + loadState + " onException: " + e.getMessage());
            return null;
        }

        /**
         * 获取广告信息
         *
         * @return 当前的广告信息
         */
        public VelmeraAdInfo getAdInfo() {
            return platformData.toAdInfo();
        }

        public void destroy() {
            // The state must change before scheduling, so that load and getThreadMode take their
            // destroy branches.
            setState(Action.DESTROY);
            SingleTaskManager.load(this, (result) -> {
                Logger.iInner(TAG, "load " + platformData.platform + " destroy success");
            });
        }
    }

    /**
     * Pairs a platform's banner material with the extras it arrived with.
     */
    public static class LoadedBanner {
        VelmeraBannerMaterial material;
        Bundle extras;

        public LoadedBanner(VelmeraBannerMaterial material, Bundle extras) {
            this.material = material;
            this.extras = extras;
        }

    }

    /**
     * No-op listener base, so adListener and AdBannerWrapperCallback override only the events they
     * handle.
     */
    public static class EmptyBannerListener implements VelmeraBannerListener {
        @Override
        public void onAdViewLoaded(VelmeraBannerMaterial ad, Bundle extras) {

        }

        @Override
        public void onAdViewLoadFailed(Bundle extras, VelmeraAdapterError error) {

        }

        @Override
        public void onAdViewClicked(Bundle extras) {

        }

        @Override
        public void onAdViewShow(Bundle extras) {

        }

        @Override
        public void onAdViewExpanded(Bundle extras) {

        }

        @Override
        public void onAdViewCollapsed(Bundle extras) {

        }
    }
}
