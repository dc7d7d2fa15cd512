/*
 * Runs a rewarded ad request as an auction. Each platform created for the request is loaded under
 * one shared timeout, and the loaded ones are sent to the bidding service. The winner becomes
 * currentPlatform, and every loser gets a loss callback and is destroyed. PlatformLoader wraps one
 * adapter as a load task whose action switches between load, show and destroy. Its adapter
 * listener posts each adapter event to the main thread, where it updates the unit, completes the
 * pending task and reports. onModelReady can show only after loadAd has produced a winner, and the
 * highest discounted local revenue is remembered so a cached winner can stand in when bidding is
 * skipped or the bidding call fails.
 */
package com.velmera.core.wrapper;

import android.os.Bundle;

import com.velmera.AdDataHolder;
import com.velmera.BaseAd;
import com.velmera.LoadTimer;
import com.velmera.MaterialRequestHelper;
import com.velmera.ResultCallback;
import com.velmera.ViewAdHolder;
import com.velmera.common.utils.ThreadUtils;
import com.velmera.core.VelmeraConfig;
import com.velmera.core.loader.processor.LoadResult;
import com.velmera.core.loader.processor.LoadTask;
import com.velmera.core.loader.processor.LoadTaskManager;
import com.velmera.core.loader.processor.SingleTaskManager;
import com.velmera.core.manager.AdClickTracker;
import com.velmera.core.net.AdApiClient;
import com.velmera.media.VelmeRaLossInfo;
import com.velmera.media.VelmeRaPlatform;
import com.velmera.media.VelmeraAdFormat;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.VelmeraListener;
import com.velmera.media.VelmeraMaterialInfo;
import com.velmera.media.Logger;
import com.velmera.media.adapter.VelmeraAdapterBase;
import com.velmera.media.adapter.VelmeraRewardedAdapter;
import com.velmera.media.adapter.listener.VelmeraRewardedAdapterListener;
import com.velmera.media.model.BaseBean;
import com.velmera.media.model.bidding.BiddingBean;
import com.velmera.media.model.bidding.BiddingParams;
import com.velmera.media.model.bidding.BidingUnitData;
import com.velmera.media.model.config.ConfigUnitBean;
import com.velmera.sdk.VelmeraSdkConfiguration;
import com.velmera.utils.ActivityUtils;
import com.velmera.utils.VelmeraReportUtils;
import com.velmera.utils.VelmeraUtils;
import com.velmera.utils.FlagUtils;
import com.velmera.utils.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class RewardedWrapper extends AdWrapper<VelmeraRewardedAdapter, ViewAdHolder> {

    /**
     * Shared by every RewardedWrapper and set only through updateLbFlag. When true, requestBidding
     * uses the locally cached winner instead of calling the bidding service.
     */
    private static boolean lbEnabled = false;

    /**
     * Winning loader chosen by bidSuccess. onModelReady shows it, notifyWin, notifyLoss and
     * destroy act on it, and destroy sets it back to null; it also stays null when no bid wins.
     */
    PlatformLoader currentPlatform;
    /**
     * Highest revenue times discount seen among loaded units. Double.MIN_VALUE is the smallest
     * positive double, so a unit whose product is zero or less never becomes the cached winner.
     */
    double bestPrice = Double.MIN_VALUE;
    private BidingUnitData cachedWinningAd;  // 直接缓存的广告
    private double priceRatio = 1.0;  // 竞价比例因子
    /**
     * Collects the request, pre-bidding and post-bidding timestamps. Its timings map is attached
     * to every bidding report, and on a win the winner's bundle extras are merged into it.
     */
    private final LoadTimer biddingTracker = new LoadTimer();

    public RewardedWrapper(VelmeraAdFormat adFormat) {
        super(adFormat);
    }

    /**
     * Reads the key "is_" plus the rewarded label in lower case plus "_lb": a value of 1 enables
     * the flag and any other value disables it. Null or empty extras leave the current value, and
     * so does an exception, which is only printed.
     */
    public static void updateLbFlag(Map<String, Object> extras) {
        try {
            if (extras == null || extras.isEmpty()) {
                return;
            }
            lbEnabled = VelmeraUtils.safeToInt(extras.get("is_" + VelmeraAdFormat.REWARDED.getLabel().toLowerCase() + "_lb")) == 1;
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    /**
     * The winner returned by the service is matched to a loader through its bid time, which must
     * be a key of cacheMap; an unknown winner is treated as a failure. With lbEnabled and a cached
     * winner still in the map, no request is sent at all.
     */
    private void requestBidding(final ViewAdHolder holder, List<BidingUnitData> biddings, final Map<Long, PlatformLoader> cacheMap) {
        biddingTracker.markBidingBefore();
        if (lbEnabled && cachedWinningAd != null && cacheMap.containsKey(cachedWinningAd.getBidTime())) {
            // 直接使用缓存的广告，不发起网络请求
            applyBidWin(cachedWinningAd, cacheMap, holder);
            return;
        }
        BiddingParams request = new BiddingParams(holder.getPlacementId(), holder.getRequestId(), adFormat.getLabel(), biddings);
        AdApiClient.requestBidding(request, new ResultCallback<BaseBean<BiddingBean>>() {

            @Override
            public void onSuccess(BaseBean<BiddingBean> data) {
                BidingUnitData winAd;
                if (!destroyed && data != null && data.getCode() == 200 && data.getData() != null
                        && (winAd = data.getData().getWinningAd()) != null && cacheMap.containsKey(winAd.getBidTime())) {
                    bidSuccess(winAd, cacheMap, holder);
                    return;
                }
                // ERROR_CODE_BIDDING_DESTROY is used only when there is no response body. A 200 response with an
                // unknown winner passes 200 through as the failure code.
                bidFailed(cacheMap, holder, data == null ? VelmeraAdapterError.ERROR_CODE_BIDDING_DESTROY : data.getCode(), data == null ? "biding ad not find" : data.getMessage());
            }

            @Override
            public void onFailure(int code, String msg) {
                // When the call itself fails and httpErrorRetryEnabled is set, the cached local
                // winner is used as the bid result if it is still in cacheMap. Otherwise the HTTP
                // code and message become the load failure.
                if (httpErrorRetryEnabled && !destroyed && cachedWinningAd != null && cacheMap.containsKey(cachedWinningAd.getBidTime())) {
                    applyBidWin(cachedWinningAd, cacheMap, holder);
                } else {
                    bidFailed(cacheMap, holder, code, msg);
                }
            }
        });
    }

    /**
     * Both callers pass cachedWinningAd. The original price is taken from it and the bid price is
     * that times priceRatio, rounded; for example a price of 10 with ratio 0.8 gives round(8.0) =
     * 8.
     */
    private void applyBidWin(BidingUnitData winAd, Map<Long, PlatformLoader> cacheMap, ViewAdHolder holder) {
        winAd.setOriginPrice(cachedWinningAd.getPrice());
        winAd.setPrice(Math.round(winAd.getOriginPrice() * priceRatio));
        bidSuccess(winAd, cacheMap, holder);
    }

    /**
     * When destroyed, the failure is only reported with BIDDING_DESTROY and the app listener is
     * not called; otherwise onAdLoadFail is posted to the main thread. Either way every loaded
     * loader is told it lost at 1.2 times bestPrice, rounded, and is destroyed. For example,
     * bestPrice 10.3 gives round(12.36) = 12.
     */
    private void bidFailed(Map<Long, PlatformLoader> cacheMap, ViewAdHolder holder, int code, String msg) {
        VelmeraAdapterError error = null;
        if (destroyed) {
            error = VelmeraAdapterError.BIDDING_DESTROY;
        } else {
            error = new VelmeraAdapterError(code, msg);
            final VelmeraAdapterError tempError = error;
            ThreadUtils.runOnMain("AdRewardedWrapper biding failure", () -> {
                log("load " + adFormat.getLabel() + " load win error: " + msg);
                VelmeraListener listener = holder.listener;
                if (listener != null) {
                    listener.onAdLoadFail(holder.getPlacementId(), tempError);
                }
            });
        }
        biddingTracker.markBidingAfter();
        VelmeraReportUtils.allBiding(holder.toAdInfo(), biddingTracker.getTimings(), error);
        reportLosses(cacheMap, Math.round(bestPrice * 1.2));
    }

    /**
     * A winner missing from cacheMap sets currentPlatform to null, and nothing is notified or
     * reported.
     */
    private void bidSuccess(BidingUnitData winAd, Map<Long, PlatformLoader> cacheMap, ViewAdHolder holder) {
        currentPlatform = cacheMap.get(winAd.getBidTime());
        if (currentPlatform != null) {
            currentPlatform.platformUnit.setBidPrice(winAd.getPrice());
            currentPlatform.platformUnit.setRevenue(winAd.getOriginPrice());
            // When VelmeraConfig.adxEnabled is off, the winning adapter is told directly that it
            // won, with its platform and the second price from the service.
            if (!VelmeraConfig.adxEnabled) {
                ((VelmeraAdapterBase) currentPlatform.adapter).onBidingCallback(true, new VelmeRaLossInfo(VelmeRaPlatform.getByLabel(currentPlatform.platformUnit.platform), winAd.getSecondPrice()));
            }
            final PlatformLoader winner = currentPlatform;
            ThreadUtils.runOnMain("AdRewardedWrapper biding success", () -> {
                VelmeraListener listener = holder.listener;
                if (listener != null) {
                    listener.onAdLoad(winner.getAdInfo());
                }
            });
            biddingTracker.markBidingAfter();
            if (currentPlatform.platformUnit.bundleExtras != null) {
                biddingTracker.getTimings().putAll(currentPlatform.platformUnit.bundleExtras);
            }
            VelmeraReportUtils.allBiding(currentPlatform.getAdInfo(), biddingTracker.getTimings(), null);
            log("load " + biddingTracker.getLoadDuration() + " " + adFormat.getLabel() + " binding win: " + currentPlatform.platformUnit.platform + " local cache size: " + cacheMap.size());
            // The winner leaves cacheMap before reportLosses, which sends a loss to every
            // remaining entry and destroys it. Removing the winner afterwards would destroy the ad
            // about to be shown. Losers are told the winner's original price.
            cacheMap.remove(winAd.getBidTime());

            reportLosses(cacheMap, winAd.getOriginPrice());
        }
    }

    /**
     * Loads all platforms through LoadTaskManager with one timeout. In the completion callback it
     * drops failed loaders, records the best local offer and starts bidding. An empty platform
     * list fails at once with BAD_REQUEST and a report carrying code 1000.
     */
    @Override
    public void loadAd(ViewAdHolder holder, List<ConfigUnitBean> platformUnits) {
        biddingTracker.markRequest();

        List<AdDataHolder<VelmeraRewardedAdapter>> adObjects = createPlatforms(holder, platformUnits);
        if (adObjects.isEmpty()) {
            ThreadUtils.runOnMain("AdRewardedWrapper loadFail", () -> {
                if (!destroyed) {
                    VelmeraListener listener = holder.listener;
                    if (listener != null) {
                        listener.onAdLoadFail(holder.getPlacementId(), VelmeraAdapterError.BAD_REQUEST);
                    }
                }
            });
            VelmeraReportUtils.allBiding(holder.toAdInfo(), biddingTracker.getTimings(), new VelmeraAdapterError(1000, "load platform empty"));
            log("load " + adFormat.getLabel() + " create platform empty");
            return;
        }

        List<PlatformLoader> platformCache = new ArrayList<>();
        List<LoadTask<Bundle>> loadTasks = new ArrayList<>();
        Map<String, Object> allLoadRequest = new HashMap<>();
        StringBuilder platforms = new StringBuilder();
        for (AdDataHolder<VelmeraRewardedAdapter> unit : adObjects) {
            // Each loader stamps its unit's createTime at construction. That value later keys
            // cacheMap and must equal the bid time the service returns for the winner.
            PlatformLoader loader = new PlatformLoader(unit);
            loader.setAction(LoadTask.Action.LOAD);
            platformCache.add(loader);
            loadTasks.add(loader);
            if (platforms.length() > 0) {
                platforms.append(",");
            }
            platforms.append(unit.platform);
        }
        log("load " + adFormat.getLabel() + " create platform " + platforms);
        allLoadRequest.put("request_platform", platforms.toString());
        VelmeraReportUtils.allLoadRequest(holder.toAdInfo(), allLoadRequest);
        // The timeout is the placement's reward timeout. The callback walks platformCache rather
        // than the results list and judges each unit only by its loaded flag.
        LoadTaskManager.getInstance().loadAll(loadTasks, VelmeraConfig.getRewardTimeout(holder.getPlacementId()), results -> {
            Iterator<PlatformLoader> loadIterator = platformCache.iterator();
            List<String> loadSuccess = new ArrayList<>();
            List<String> loadError = new ArrayList<>();
            List<BidingUnitData> biddingArray = new ArrayList<>();
            Map<Long, PlatformLoader> cacheMap = new HashMap<>();
            while (loadIterator.hasNext()) {
                PlatformLoader loader = loadIterator.next();
                AdDataHolder<VelmeraRewardedAdapter> unit = loader.platformUnit;
                // A unit not marked loaded is removed from platformCache and destroyed, so
                // afterwards platformCache holds only loaded units and its emptiness means nothing
                // loaded.
                if (!unit.loaded) {
                    loadIterator.remove();
                    loadError.add(loader.platformUnit.platform);
                    loader.destroy();
                } else {
                    biddingArray.add(unit.toUnitData());
                    cacheMap.put(loader.platformUnit.createTime, loader);
                    loadSuccess.add(loader.platformUnit.platform);
                    // The comparison and the stored value use the unrounded product. For example,
                    // revenue 10.3 with discount 1.0 stores 10.3.
                    if (loader.platformUnit.getRevenue() * loader.platformUnit.discount > bestPrice) {
                        bestPrice = loader.platformUnit.getRevenue() * loader.platformUnit.discount;
                        cachedWinningAd = loader.platformUnit.toUnitData();
                        // cachedWinningAd and priceRatio come from the same unit as bestPrice, so
                        // applyBidWin later prices the cached winner with that unit's discount.
                        priceRatio = loader.platformUnit.discount;
                    }
                }
            }
            Map<String, Object> loadResult = new HashMap<>();
            loadResult.put("load_success", String.join(",", loadSuccess));
            loadResult.put("load_error", String.join(",", loadError));
            VelmeraReportUtils.allLoad(holder.toAdInfo(), loadResult);
            log("load success size: " + platformCache.size());

            // There are three outcomes. If nothing loaded, the result is NO_FILL. If the wrapper
            // was destroyed during loading, every loaded adapter gets a loss at 1.2 times
            // bestPrice and is destroyed. Otherwise bidding starts with the loaded units.
            if (platformCache.isEmpty()) {
                ThreadUtils.runOnMain("AdRewardedWrapper cache empty loadFail", () -> {
                    if (!destroyed) {
                        VelmeraListener listener = holder.listener;
                        if (listener != null) {
                            listener.onAdLoadFail(holder.getPlacementId(), VelmeraAdapterError.NO_FILL);
                        }
                    }
                    VelmeraReportUtils.allBiding(holder.toAdInfo(), biddingTracker.getTimings(), VelmeraAdapterError.NO_FILL);
                });
            } else if (destroyed) {
                reportLosses(cacheMap, Math.round(bestPrice * 1.2));
                ThreadUtils.runOnMain("load destroy", () -> {
                    VelmeraReportUtils.allBiding(holder.toAdInfo(), biddingTracker.getTimings(), VelmeraAdapterError.LOAD_DESTROY);
                });
            } else {
                requestBidding(holder, biddingArray, cacheMap);
            }
        });
    }

    /**
     * Each entry's adapter is told it lost, naming the winning platform from currentPlatform, or
     * Other when there is none, and is then destroyed. The map itself is not emptied.
     */
    public void reportLosses(Map<Long, PlatformLoader> cacheMap, double notifyPrice) {
        if (!cacheMap.isEmpty()) {
            for (Map.Entry<Long, PlatformLoader> entry : cacheMap.entrySet()) {
                PlatformLoader loader = entry.getValue();
                ((VelmeraAdapterBase) loader.adapter).onBidingCallback(false, new VelmeRaLossInfo(VelmeRaPlatform.getByLabel(currentPlatform == null ? VelmeRaPlatform.Other.getLabel() : currentPlatform.platformUnit.platform), notifyPrice));
                loader.destroy();
            }
        }
    }


    /**
     * Shows the winner by running it once more as a task with the SHOW action. The holder's extras
     * are copied into the unit first so the adapter and the reward report see them. On success a
     * RewardedListenerImpl is attached to forward click, hidden and reward events. Without a ready
     * winner, AD_NOT_READY is posted on the main thread.
     */
    @Override
    public void onModelReady(ViewAdHolder holder) {
        log("load " + adFormat.getLabel() + " start show ready: " + isReady());
        if (isReady() && currentPlatform != null) {
            currentPlatform.platformUnit.extras = holder.getExtras();
            currentPlatform.setAction(LoadTask.Action.SHOW);
            SingleTaskManager.load(currentPlatform, (result) -> {
                if (result.getStatus() == LoadResult.ResultStatus.SUCCESS) {
                    log("load " + adFormat.getLabel() + " start show success");
                    PlatformLoader shown = currentPlatform;
                    shown.setListener(new RewardedListenerImpl(this, holder));
                    VelmeraListener listener = holder.listener;
                    if (!destroyed && listener != null) {
                        listener.onAdDisplayed(shown.getAdInfo());
                    }
                } else {
                    if (result.getError() != null) {
                        log("load  " + adFormat.getLabel() + " start show fail: " + result.getError().getMessage());
                    }
                    VelmeraListener listener = holder.listener;
                    if (!destroyed && listener != null) {
                        listener.onAdDisplayedFailed(currentPlatform.getAdInfo(), result.getError());
                    }
                }
            });
        } else {
            ThreadUtils.runOnMain("AdRewardedWrapper show fail", () -> {
                VelmeraListener listener = holder.listener;
                if (!destroyed && listener != null) {
                    listener.onAdDisplayedFailed(currentPlatform == null ? holder.toAdInfo() : currentPlatform.getAdInfo(), VelmeraAdapterError.AD_NOT_READY);
                }
            });
        }
        // The display request is reported whether or not showing started, with AD_NOT_READY when
        // the adapter was not ready.
        VelmeraReportUtils.allDisplayedRequest(isReady() && currentPlatform != null ? currentPlatform.getAdInfo() : holder.toAdInfo(), isReady() ? null : VelmeraAdapterError.AD_NOT_READY);
    }

    /**
     * Returns at once when already destroyed. Otherwise it reports the destroy, runs the winner's
     * adapter destroy through SingleTaskManager with the DESTROY action, and drops currentPlatform
     * so isReady then returns false.
     */
    @Override
    public void destroy(BaseAd baseAd) {
        if (destroyed) return;

        super.destroy(baseAd);
        log("load " + adFormat.getLabel() + " destroy");
        VelmeraReportUtils.adDestroy(currentPlatform == null ? baseAd.toAdInfo() : currentPlatform.getAdInfo());

        if (currentPlatform != null) {
            currentPlatform.setAction(LoadTask.Action.DESTROY);
            SingleTaskManager.load(currentPlatform, (result) -> {
                log("load " + adFormat.getLabel() + " destroy success");
            });
            currentPlatform = null;
        }
    }

    /**
     * Reads currentPlatform once into a local, and any exception from the adapter's isReady counts
     * as not ready.
     */
    @Override
    public boolean isReady() {
        try {
            PlatformLoader loader = currentPlatform;
            return loader != null && loader.adapter.isReady();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Passes an outside auction win to the winning adapter and reports it. Nothing happens before
     * a winner exists.
     */
    @Override
    public void notifyWin(double price) {
        PlatformLoader loader = currentPlatform;
        if (loader != null) {
            VelmeraReportUtils.winNotice(true, loader.getAdInfo(), new VelmeRaLossInfo(price));
            ((VelmeraAdapterBase) currentPlatform.adapter).onBidingCallback(true, new VelmeRaLossInfo(price));
        }
    }

    @Override
    public void notifyLoss(VelmeRaLossInfo lossInfo) {
        PlatformLoader loader = currentPlatform;
        // A null lossInfo is ignored, as is a missing winner.
        if (loader != null && lossInfo != null) {
            VelmeraReportUtils.winNotice(false, loader.getAdInfo(), lossInfo);
            ((VelmeraAdapterBase) currentPlatform.adapter).onBidingCallback(false, lossInfo);
        }
    }

    /**
     * Wraps one platform's adapter as a LoadTask, and the action set before each run selects load,
     * show or destroy in load(). The pending task's callback is kept in loadCallback and completed
     * by adapterListener. Click, hidden and reward events also go to outerListener when one is
     * set.
     */
    public static class PlatformLoader implements LoadTask<Bundle> {

        private static final String TAG = "PlatformRewardedLoad";
        private final VelmeraRewardedAdapter adapter;
        private final AdDataHolder<VelmeraRewardedAdapter> platformUnit;
        LoadTask.LoadListener<Bundle> loadCallback;
        private LoadTask.Action currentAction = LoadTask.Action.LOAD;
        public VelmeraAdFormat adFormat;
        private final NoOpRewardedListener adapterListener;
        private NoOpRewardedListener outerListener;
        /**
         * Passed to every load report, whether from success, failure or handleError.
         */
        private final AtomicBoolean reported = new AtomicBoolean(true);


        public PlatformLoader(AdDataHolder<VelmeraRewardedAdapter> platformUnit) {
            this.adapter = platformUnit.adObject;
            this.platformUnit = platformUnit;
            this.adFormat = platformUnit.adFormat;
            // The time stamped here becomes this unit's key in the bidding cache map.
            this.platformUnit.createTime = FlagUtils.getBidingTime();
            adapterListener = new NoOpRewardedListener() {

                // Copies currency, revenue, the optional material JSON and extras from the load
                // data into the unit; a material parse error is printed and skipped. The unit is
                // marked loaded and the task completed only inside the material callback, so
                // loadAll counts it as loaded only after that step returns.
                @Override
                public void onRewardedAdLoaded(Bundle loadData, Object tag) {
                    ThreadUtils.runOnMain("onRewardedAdLoaded", () -> {
                        if (loadData != null) {
                            platformUnit.currency = loadData.getString("currency");
                            platformUnit.updatePrice(loadData.getDouble("revenue"));
                            if (loadData.containsKey("material")) {
                                try {
                                    platformUnit.materialInfo = GsonUtils.fromJson(loadData.getString("material"), VelmeraMaterialInfo.class);
                                } catch (Exception e) {
                                    System.err.println(e.getMessage());
                                }
                            }
                            platformUnit.setBundleExtras(loadData);
                        }
                        MaterialRequestHelper.requestMaterial(tag, platformUnit.toAdInfo(), platformUnit.materialMapper, (materialParams, error) -> {
                            platformUnit.loaded = true;
                            VelmeraSdkConfiguration.Instance.logger.iLog(TAG, "onRewardedAdLoaded");
                            platformUnit.biddingParams = materialParams;
                            loadCallback.onSuccess(loadData);
                            VelmeraReportUtils.adLoad(reported, getAdInfo(), platformUnit.bundleExtras, null);
                        });
                    });
                }

                // A null error reaches the task as NO_FILL, while the load report receives the
                // original error.
                @Override
                public void onRewardedAdLoadFailed(Bundle loadData, VelmeraAdapterError error) {
                    ThreadUtils.runOnMain("onRewardedAdLoadFailed", () -> {
                        VelmeraSdkConfiguration.Instance.logger.iLog(TAG, "onRewardedAdLoadFailed: " + (error == null ? "null" : error.getMessage()));
                        loadCallback.onError(loadData, error == null ? VelmeraAdapterError.NO_FILL : error);
                        VelmeraReportUtils.adLoad(reported, getAdInfo(), platformUnit.bundleExtras, error);
                    });
                }

                // Completing the SHOW task here is what lets onModelReady report the ad as
                // displayed. filled is set on display failure too.
                @Override
                public void onRewardedAdDisplayed(Bundle showData) {
                    ThreadUtils.runOnMain("onRewardedAdDisplayed", () -> {
                        platformUnit.filled = true;
                        VelmeraSdkConfiguration.Instance.logger.iLog(TAG, "onRewardedAdDisplayed");
                        loadCallback.onSuccess(showData);
                        VelmeraReportUtils.adDisplayed(getAdInfo(), platformUnit.bundleExtras, null);
                    });
                }

                // A null error reaches the task as AD_NOT_READY.
                @Override
                public void onRewardedAdDisplayFailed(Bundle showData, VelmeraAdapterError error) {
                    ThreadUtils.runOnMain("onRewardedAdDisplayFailed", () -> {
                        platformUnit.filled = true;
                        VelmeraSdkConfiguration.Instance.logger.iLog(TAG, "onRewardedAdDisplayFailed: " + (error == null ? "null" : error.getMessage()));
                        loadCallback.onError(showData, error == null ? VelmeraAdapterError.AD_NOT_READY : error);
                        VelmeraReportUtils.adDisplayed(getAdInfo(), platformUnit.bundleExtras, error);
                    });
                }

                // Click, hidden and reward events reach the app only through outerListener, which
                // is set after a successful show and cleared by destroy. Reports and click
                // tracking run either way.
                @Override
                public void onRewardedAdClicked(Bundle clickData) {
                    ThreadUtils.runOnMain("onRewardedAdClicked", () -> {
                        NoOpRewardedListener listener = outerListener;
                        if (listener != null) {
                            listener.onRewardedAdClicked(clickData);
                        }
                        AdClickTracker.trackAdClick(getAdInfo());
                        VelmeraReportUtils.adClick(getAdInfo(), platformUnit.bundleExtras);
                    });
                }

                @Override
                public void onRewardedAdHidden(Bundle hiddenData) {
                    ThreadUtils.runOnMain("onRewardedAdHidden", () -> {
                        NoOpRewardedListener listener = outerListener;
                        if (listener != null) {
                            listener.onRewardedAdHidden(hiddenData);
                        }
                        VelmeraReportUtils.adHidden(getAdInfo());
                    });
                }

                @Override
                public void onUserRewarded(Bundle userRewardedData) {
                    ThreadUtils.runOnMain("onUserRewarded", () -> {
                        NoOpRewardedListener listener = outerListener;
                        if (listener != null) {
                            listener.onUserRewarded(userRewardedData);
                        }
                        // The reward report carries the holder extras copied in onModelReady.
                        VelmeraReportUtils.adReward(getAdInfo(), platformUnit.extras);
                    });
                }
            };
        }

        public void setListener(NoOpRewardedListener listener) {
            outerListener = listener;
        }

        public void setAction(LoadTask.Action action) {
            this.currentAction = action;
        }

        /**
         * Adapters that are not VelmeraAdapterBase always run off the main thread. For the others
         * the adapter decides per action, and a null answer also means ASYNC.
         */
        @Override
        public ThreadMode getThreadMode() {
            if (!(adapter instanceof VelmeraAdapterBase)) {
                return ThreadMode.ASYNC;
            }
            Boolean mainScheduler = (currentAction == LoadTask.Action.LOAD) ? ((VelmeraAdapterBase) adapter).shouldLoadAdsOnUiThread(adFormat) : (currentAction == LoadTask.Action.SHOW) ? ((VelmeraAdapterBase) adapter).shouldShowAdsOnUiThread(adFormat) : ((VelmeraAdapterBase) adapter).shouldDestroyOnUiThread();
            return Boolean.TRUE.equals(mainScheduler) ? ThreadMode.MAIN : ThreadMode.ASYNC;
        }


        /**
         * LOAD and SHOW store the callback for adapterListener to complete later. DESTROY destroys
         * the adapter, drops outerListener and finishes at once with null.
         */
        @Override
        public void load(LoadListener<Bundle> callback) {
            if (currentAction == LoadTask.Action.LOAD) {
                loadCallback = callback;
                adapter.loadRewardedAd(new BiddingPlatformParams(platformUnit.adUnitId, adFormat, platformUnit.extras, platformUnit.bundle, getAdInfo()), ActivityUtils.getTopActivity(), adapterListener);
            } else if (currentAction == LoadTask.Action.SHOW) {
                loadCallback = callback;
                adapter.showRewardedAd(new BiddingPlatformParams(platformUnit.adUnitId, adFormat, platformUnit.extras, platformUnit.bundle, getAdInfo()), ActivityUtils.getTopActivity(), adapterListener);
            } else {
                adapter.destroy();
                outerListener = null;
                callback.onSuccess(null);
            }
        }

        /**
         * Always returns null. Every action is logged, but only load and show errors are
         * reported.
         */
        @Override
        public Bundle handleError(Throwable error) {
            // Errors are reported with code 1000 and the throwable's message.
            if (currentAction == LoadTask.Action.LOAD) {
                VelmeraReportUtils.adLoad(reported, getAdInfo(), platformUnit.bundleExtras, new VelmeraAdapterError(1000, error.getMessage()));
            } else if (currentAction == LoadTask.Action.SHOW) {
                VelmeraReportUtils.adDisplayed(getAdInfo(), platformUnit.bundleExtras, new VelmeraAdapterError(1000, error.getMessage()));

            }

            VelmeraSdkConfiguration.Instance.logger.eLog(TAG, platformUnit.platform + " " + currentAction + " onException: " + error.getMessage());
            return null;
        }

        public VelmeraAdInfo getAdInfo() {
            return platformUnit.toAdInfo();
        }

        /**
         * Switches the action before running, so getThreadMode and load() both follow the destroy
         * path.
         */
        public void destroy() {
            setAction(LoadTask.Action.DESTROY);
            SingleTaskManager.load(this, (result) -> {
                Logger.iInner(TAG, "load " + platformUnit.platform + " destroy success");
            });
        }
    }

    /**
     * Empty implementations of every adapter callback, so RewardedListenerImpl and adapterListener
     * override only the events they handle.
     */
    public static class NoOpRewardedListener implements VelmeraRewardedAdapterListener {
        @Override
        public void onRewardedAdLoaded(Bundle data, Object tag) {
        }

        @Override
        public void onRewardedAdLoadFailed(Bundle data, VelmeraAdapterError error) {
        }

        @Override
        public void onRewardedAdDisplayed(Bundle data) {
        }

        @Override
        public void onRewardedAdDisplayFailed(Bundle data, VelmeraAdapterError error) {
        }

        @Override
        public void onRewardedAdClicked(Bundle data) {
        }

        @Override
        public void onRewardedAdHidden(Bundle data) {
        }

        @Override
        public void onUserRewarded(Bundle data) {
        }
    }

}
