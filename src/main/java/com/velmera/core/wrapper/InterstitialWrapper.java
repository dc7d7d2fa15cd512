/*
 * Loads interstitial ads from several ad platforms in parallel, picks one winner and shows it.
 * loadAd wraps each configured platform in a PlatformLoader task. loadAndBid runs all the tasks
 * under a placement timeout, drops the platforms that did not load and passes the rest to
 * requestBidding. requestBidding either takes the local top bid or asks the bidding server for a
 * winner. bidWon stores the winner in currentLoader and sends loss callbacks to the others;
 * onModelReady later shows currentLoader, and destroy releases it. maxPrice, topBid and
 * priceMultiplier are fields that are not reset, so one load on a wrapper affects later loads.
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
import com.velmera.media.Logger;
import com.velmera.media.adapter.VelmeraAdapterBase;
import com.velmera.media.adapter.VelmeraInterstitialAdapter;
import com.velmera.media.adapter.listener.VelmeraInterstitialAdapterListener;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 插屏广告容器
 */
public class InterstitialWrapper extends AdWrapper<VelmeraInterstitialAdapter, ViewAdHolder> {

    /**
     * The platform that won the last bidding round. bidWon sets it; onModelReady, isReady, the
     * notify methods and ShowCallbackListener read it; destroy clears it. It stays null while no
     * winner has been picked.
     */
    PlatformLoader currentLoader;
    /**
     * Discount of the loader that set maxPrice. applyBidPrice multiplies the top bid's price by
     * it, so the default 1.0 leaves a price unchanged.
     */
    private double priceMultiplier = 1.0;
    /**
     * Largest revenue times discount seen so far. It is never reset, so it carries over to
     * later loads on this wrapper.
     */
    double maxPrice = Double.MIN_VALUE;

    /**
     * Static, so one setting covers every InterstitialWrapper. When true and topBid belongs to the
     * current round, requestBidding skips the server and uses the local top bid.
     */
    private static boolean lbEnabled = false;
    /**
     * Unit data of the loader with the highest revenue times discount, recorded in loadAndBid.
     * Like maxPrice it is not cleared between loads, so each use first checks that its bid time is
     * in the current local cache.
     */
    private BidingUnitData topBid;

    /**
     * Holds the request, bidding-start and bidding-end marks whose timings go into each allBiding
     * report.
     */
    private final LoadTimer loadTimer = new LoadTimer();

    public InterstitialWrapper(VelmeraAdFormat adFormat) {
        super(adFormat);
    }

    /**
     * The key is built from the lowercased interstitial label as is_<label>_lb, and only the value
     * 1 enables the flag. A null or empty map leaves the previous value, and an exception is
     * printed and ignored.
     */
    public static void parseLbConfig(Map<String, Object> config) {
        try {
            if (null == config || config.isEmpty()) return;
            lbEnabled = VelmeraUtils.safeToInt(config.get(String.format("is_%s_lb", VelmeraAdFormat.INTERSTITIAL.getLabel().toLowerCase()))) == 1;
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }


    /**
     * Runs all load tasks and, once loadAll calls back, sorts the loaders by their loaded flag.
     * Then it reports the success and failure names and takes one of three paths: bidding, a
     * NO_FILL failure when nothing loaded, or loss notices when the wrapper was destroyed in the
     * meantime.
     */
    private void loadAndBid(ViewAdHolder adHolder, List<LoadTask<Bundle>> tasks, List<PlatformLoader> adItems) {

        // The timeout comes from VelmeraConfig per placement and bounds how long loadAll waits for
        // the platforms.
        long loadTimeOut = VelmeraConfig.getInterTimeout(adHolder.getPlacementId());

        LoadTaskManager.getInstance().loadAll(tasks, loadTimeOut, results -> {
            final Iterator<PlatformLoader> iterator = adItems.iterator();
            final List<String> successNames = new ArrayList<>();
            final List<String> failNames = new ArrayList<>(); // 加载失败的
            final List<BidingUnitData> unitData = new ArrayList<>();
            // Keyed by createTime, which is the bid time that the server's winner and topBid refer
            // to. A loader whose createTime equals an earlier one's replaces it in the map.
            final Map<Long, PlatformLoader> localCache = new HashMap<>();
            while (iterator.hasNext()) {
                final PlatformLoader item = iterator.next();
                // The loaded flag is set by the adapter's loaded callback after material is
                // fetched. A platform that did not get that far counts as failed here.
                if (item.bidItem.loaded) {
                    unitData.add(item.bidItem.toUnitData());
                    localCache.put(item.bidItem.createTime, item);
                    successNames.add(item.bidItem.platform);
                    // The product is compared with the maximum unrounded. For example, revenue
                    // 10.4 with discount 0.9 gives 9.36, which is stored as is.
                    if (item.bidItem.getRevenue() * item.bidItem.discount > maxPrice) {
                        maxPrice = item.bidItem.getRevenue() * item.bidItem.discount;
                        topBid = item.bidItem.toUnitData();
                        priceMultiplier = item.bidItem.discount;
                    }
                } else {
                    // Removing through the iterator leaves adItems with only the loaded platforms,
                    // so the emptiness check below means no platform filled.
                    iterator.remove();
                    failNames.add(item.bidItem.platform);
                    // Failed loaders are destroyed here because they never enter the local cache
                    // and so get no loss notice.
                    item.destroy();
                }
            }
            HashMap<String, Object> loadParams = new HashMap<>();

            loadParams.put("load_success", String.join(",", successNames));
            // 加载失败的
            loadParams.put("load_error", String.join(",", failNames));
            VelmeraReportUtils.allLoad(adHolder.toAdInfo(), loadParams);

            log("load success size: " + adItems.size());

            // With nothing loaded, the caller gets NO_FILL on the main thread unless the wrapper
            // was destroyed.
            if (adItems.isEmpty()) {
                ThreadUtils.runOnMain("AdInterstitialWrapper cache empty loadFail", () -> {
                    if (!destroyed && adHolder.listener != null)
                        adHolder.listener.onAdLoadFail(adHolder.getPlacementId(), VelmeraAdapterError.NO_FILL);

                    VelmeraReportUtils.allBiding(adHolder.toAdInfo(), loadTimer.getTimings(), VelmeraAdapterError.NO_FILL);
                });
            } else if (!destroyed) {
                requestBidding(adHolder, unitData, localCache);
            } else {
                // If the wrapper was destroyed during loading, each loaded platform gets a loss
                // notice at 1.2 times maxPrice, rounded. For example, maxPrice 9.36 gives 11.232,
                // which rounds to 11.
                notifyLosers(localCache, Math.round(maxPrice * 1.2));
                ThreadUtils.runOnMain("load destroy", () -> VelmeraReportUtils.allBiding(adHolder.toAdInfo(), loadTimer.getTimings(), VelmeraAdapterError.LOAD_DESTROY));
            }
        });
    }


    /**
     * Decides the winner among the loaded platforms. The local path is used when lbEnabled is set
     * and topBid is from this round. Otherwise the units go to the bidding server, and its answer
     * leads to bidWon or bidFailed.
     */
    private void requestBidding(ViewAdHolder adHolder, List<BidingUnitData> units, Map<Long, PlatformLoader> localCache) {
        // The bidding start is marked before either path, so the timings cover both the local and
        // the server case.
        loadTimer.markBidingBefore();

        if (lbEnabled && (topBid != null && localCache.containsKey(topBid.getBidTime()))) {
            applyBidPrice(topBid, localCache, adHolder);
            return;
        }

        // The request carries the placement, the request id, the format label and the unit data of
        // every loaded platform.
        BiddingParams requestParams = new BiddingParams(adHolder.getPlacementId(), adHolder.getRequestId(), adFormat.getLabel(), units);
        AdApiClient.requestBidding(requestParams, new ResultCallback<BaseBean<BiddingBean>>() {
            @Override
            public void onSuccess(BaseBean<BiddingBean> response) {
                // The server's winner is used only when the wrapper is alive, the code is 200, the
                // data is present and the winner's bid time matches a loader in this round's
                // cache.
                if (!destroyed && response != null && response.getCode() == 200 && response.getData() != null) {
                    BidingUnitData win = response.getData().getWinningAd();
                    if (win != null) {
                        if (localCache.containsKey(win.getBidTime())) {
                            bidWon(win, localCache, adHolder);
                            return;
                        }
                    }
                }
                // A null response reports ERROR_CODE_BIDDING_DESTROY. A non-null response without a usable winner
                // reports the server's own code and message, which may be 200.
                bidFailed(localCache, adHolder,
                        response == null ? VelmeraAdapterError.ERROR_CODE_BIDDING_DESTROY : response.getCode(),
                        response == null ? "biding ad not find" : response.getMessage());
            }

            @Override
            public void onFailure(int code, String message) {
                // If retry is enabled, an HTTP failure falls back to the local top bid, provided
                // the wrapper is alive and the bid belongs to this round.
                if (httpErrorRetryEnabled) {
                    if (!destroyed && topBid != null && localCache.containsKey(topBid.getBidTime())) {
                        applyBidPrice(topBid, localCache, adHolder);
                        return;
                    }
                }
                bidFailed(localCache, adHolder, code, message);
            }
        });
    }

    /**
     * Turns the top bid into the winning unit. Its price becomes the original price, and the
     * charged price is that times priceMultiplier, rounded. For example, price 10.4 with
     * multiplier 0.9 gives 9.36, which rounds to 9.
     */
    private void applyBidPrice(BidingUnitData win, Map<Long, PlatformLoader> localCache, ViewAdHolder adHolder) {
        win.setOriginPrice(topBid.getPrice());
        win.setPrice(Math.round(win.getOriginPrice() * priceMultiplier));
        bidWon(win, localCache, adHolder);
    }

    /**
     * Ends a round with no winner. When the wrapper is destroyed, the error is BIDDING_DESTROY and
     * the caller is not told. Otherwise the caller gets the server or HTTP code and message on the
     * main thread. In both cases the timing report is sent, and every loaded platform gets a loss
     * notice at 1.2 times maxPrice, rounded.
     */
    private void bidFailed(Map<Long, PlatformLoader> localCache, ViewAdHolder adHolder, int code, String msg) {

        VelmeraAdapterError adError;

        if (destroyed) {
            adError = VelmeraAdapterError.BIDDING_DESTROY;
        } else {
            adError = new VelmeraAdapterError(code, msg);
            ThreadUtils.runOnMain("AdInterstitialWrapper biding failure", () -> {
                log("load " + adFormat.getLabel() + " load win error: " + msg);
                if (adHolder.listener != null)
                    adHolder.listener.onAdLoadFail(adHolder.getPlacementId(), adError);
            });
        }

        loadTimer.markBidingAfter();
        VelmeraReportUtils.allBiding(adHolder.toAdInfo(), loadTimer.getTimings(), adError);
        notifyLosers(localCache, Math.round(maxPrice * 1.2));
    }

    /**
     * Installs the winner. The cache entry with the winner's bid time becomes currentLoader, and
     * its bid price and revenue take the unit's price and original price. The caller then gets
     * onAdLoad, and the rest of the cache is told it lost at the original price. A bid time with
     * no entry changes nothing.
     */
    private void bidWon(BidingUnitData win, Map<Long, PlatformLoader> localCache, ViewAdHolder adHolder) {

        currentLoader = localCache.get(win.getBidTime());

        if (currentLoader != null) {
            currentLoader.bidItem.setBidPrice(win.getPrice());
            currentLoader.bidItem.setRevenue(win.getOriginPrice());

            // 通知胜出广告
            if (!VelmeraConfig.adxEnabled) {
                ((VelmeraAdapterBase) currentLoader.adapter).onBidingCallback(true, new VelmeRaLossInfo(VelmeRaPlatform.getByLabel(currentLoader.bidItem.platform), win.getSecondPrice()));
            }

            // 数据加载成功回调
            final PlatformLoader winner = currentLoader;
            // The final copy is captured because destroy may null currentLoader before the posted
            // task runs.
            ThreadUtils.runOnMain("AdInterstitialWrapper biding success", () -> {
                if (adHolder.listener != null) {
                    adHolder.listener.onAdLoad(winner.getAdInfo());
                }
            });

            loadTimer.markBidingAfter();
            // Platform extras from the load callback are merged into the timings, so the bidding
            // report carries them.
            if (null != currentLoader.bidItem.bundleExtras) {
                loadTimer.getTimings().putAll(currentLoader.bidItem.bundleExtras);
            }
            VelmeraReportUtils.allBiding(currentLoader.getAdInfo(), loadTimer.getTimings(), null);

            log("load " + loadTimer.getLoadDuration() + " " + adFormat.getLabel() + " binding win: " + currentLoader.bidItem.platform + " local cache size: " + localCache.size());

            // Removing the winner first keeps it out of the loss notices and stops notifyLosers
            // from destroying it.
            localCache.remove(win.getBidTime());

            // 通告损失者
            notifyLosers(localCache, win.getOriginPrice());
        }
    }

    /**
     * Builds one PlatformLoader per platform from the configs and starts loading them all. With no
     * platforms, the caller gets BAD_REQUEST, a report with code 1000 is sent and no loading
     * starts.
     */
    @Override
    public void loadAd(ViewAdHolder adHolder, List<ConfigUnitBean> configs) {

        final List<AdDataHolder<VelmeraInterstitialAdapter>> platforms = createPlatforms(adHolder, configs);

        // The request is marked before the empty check, so even the empty-platform report carries
        // a timing.
        loadTimer.markRequest();

        if (platforms.isEmpty()) {
            ThreadUtils.runOnMain("AdInterstitialWrapper loadFail", () -> {
                if (!destroyed && adHolder.listener != null) {
                    adHolder.listener.onAdLoadFail(adHolder.getPlacementId(), VelmeraAdapterError.BAD_REQUEST);
                }
            });
            VelmeraReportUtils.allBiding(adHolder.toAdInfo(), loadTimer.getTimings(), new VelmeraAdapterError(1000, "load platform empty"));
            log("load " + adFormat.getLabel() + " create platform empty");
            return;
        }

        final List<PlatformLoader> adItems = new ArrayList<>();

        final List<LoadTask<Bundle>> tasks = new ArrayList<>();


        StringBuilder platform = new StringBuilder();
        for (AdDataHolder<VelmeraInterstitialAdapter> item : platforms) {
            // The same object goes into both lists, so the loaded flag that loadAndBid reads is
            // the one the task sets.
            final PlatformLoader platformLoad = new PlatformLoader(item);
            platformLoad.setLoadType(LoadTask.Action.LOAD);
            adItems.add(platformLoad);
            tasks.add(platformLoad);
            // Builds a comma-separated list of platform names, such as a,b,c, for the log and the
            // request report.
            if (platform.length() > 0) {
                platform.append(",");
            }
            platform.append(item.platform);
        }

        log("load " + adFormat.getLabel() + " create platform " + platform);

        HashMap<String, Object> loadParams = new HashMap<>();
        loadParams.put("request_platform", platform.toString());
        VelmeraReportUtils.allLoadRequest(adHolder.toAdInfo(), loadParams);

        loadAndBid(adHolder, tasks, adItems);
    }


    /**
     * Sends a loss callback to each loader in the map and then destroys it. The winning platform
     * is named from currentLoader, or Other when there is none, and winPrice is the price the
     * losers are told. The map itself is left unchanged.
     */
    public void notifyLosers(Map<Long, PlatformLoader> localCache, double winPrice) {

        if (!localCache.isEmpty()) {
            for (Map.Entry<Long, PlatformLoader> entry : localCache.entrySet()) {
                PlatformLoader loser = entry.getValue();
                ((VelmeraAdapterBase) loser.adapter).onBidingCallback(false, new VelmeRaLossInfo(VelmeRaPlatform.getByLabel(currentLoader == null ? VelmeRaPlatform.Other.getLabel() : currentLoader.bidItem.platform), winPrice));
                loser.destroy();
            }
        }
    }

    /**
     * Shows the winning ad. When the ad is ready, currentLoader switches to SHOW and runs as a
     * single task. On success, ShowCallbackListener is attached and the caller gets onAdDisplayed;
     * on failure, the caller gets onAdDisplayedFailed with the task's error. When the ad is not
     * ready, the caller gets AD_NOT_READY on the main thread.
     */
    @Override
    public void onModelReady(ViewAdHolder adHolder) {

        log("load " + adFormat.getLabel() + " start show ready: " + isReady());
        if (isReady() && currentLoader != null) {
            currentLoader.setLoadType(LoadTask.Action.SHOW);
            SingleTaskManager.load(currentLoader, result -> {

                if (result.getStatus() == LoadResult.ResultStatus.SUCCESS) {
                    log("load " + adFormat.getLabel() + " start show success");
                    // The listener is attached after the show task succeeds; a hide or click
                    // before then reaches no outer listener.
                    currentLoader.setListener(new ShowCallbackListener(this, adHolder));
                    if (!destroyed && adHolder.listener != null) {
                        adHolder.listener.onAdDisplayed(currentLoader.getAdInfo());
                    }
                } else {
                    if (result.getError() != null)
                        log("load  " + adFormat.getLabel() + " start show fail: " + result.getError().getMessage());
                    if (!destroyed && adHolder.listener != null) {
                        adHolder.listener.onAdDisplayedFailed(currentLoader.getAdInfo(), result.getError());
                    }
                }
            });
        } else {
            ThreadUtils.runOnMain("AdInterstitialWrapper not ready", () -> {
                if (!destroyed && adHolder.listener != null) {
                    adHolder.listener.onAdDisplayedFailed(currentLoader == null ? adHolder.toAdInfo() : currentLoader.getAdInfo(), VelmeraAdapterError.AD_NOT_READY);
                }
            });
        }
        // A display request report is sent on every path, using the winner's info when there is
        // one and the holder's info otherwise.
        VelmeraReportUtils.allDisplayedRequest(isReady() && currentLoader != null ? currentLoader.getAdInfo() : adHolder.toAdInfo(), isReady() ? null : VelmeraAdapterError.AD_NOT_READY);
    }

    /**
     * Returns at once when already destroyed. Otherwise, after the base destroy, the report names
     * the winner if there is one, and the winner is destroyed and cleared, so isReady turns false.
     */
    @Override
    public void destroy(BaseAd ad) {
        if (destroyed) return;

        super.destroy(ad);
        VelmeraReportUtils.adDestroy(currentLoader == null ? ad.toAdInfo() : currentLoader.getAdInfo());
        log("load " + adFormat.getLabel() + " destroy");
        if (currentLoader != null) {
            currentLoader.destroy();
            currentLoader = null;
        }
    }

    /**
     * Any exception from the adapter counts as not ready.
     */
    @Override
    public boolean isReady() {
        try {
            return null != currentLoader && currentLoader.adapter.isReady();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Passes an outside win price to the report and to the winning adapter; does nothing without a
     * winner.
     */
    @Override
    public void notifyWin(double price) {
        if (currentLoader != null) {
            VelmeraReportUtils.winNotice(true, currentLoader.getAdInfo(), new VelmeRaLossInfo(price));
            ((VelmeraAdapterBase) currentLoader.adapter).onBidingCallback(true, new VelmeRaLossInfo(price));
        }
    }

    /**
     * Same for a loss; a null lossInfo or a missing winner is ignored.
     */
    @Override
    public void notifyLoss(VelmeRaLossInfo lossInfo) {
        if (currentLoader != null && lossInfo != null) {
            VelmeraReportUtils.winNotice(false, currentLoader.getAdInfo(), lossInfo);
            ((VelmeraAdapterBase) currentLoader.adapter).onBidingCallback(false, lossInfo);
        }
    }

    /**
     * No-op base listener; subclasses override only the events they need, as PlatformLoader's
     * inner listener and ShowCallbackListener do.
     */
    public static class InterstitialListenerAdapter implements VelmeraInterstitialAdapterListener {

        @Override
        public void onInterstitialAdLoaded(Bundle info, Object rawAd) {
        }

        @Override
        public void onInterstitialAdLoadFailed(Bundle info, VelmeraAdapterError error) {
        }

        @Override
        public void onInterstitialAdDisplayed(Bundle info) {

        }

        @Override
        public void onInterstitialAdClicked(Bundle info) {

        }

        @Override
        public void onInterstitialAdHidden(Bundle info) {

        }

        @Override
        public void onInterstitialAdDisplayFailed(Bundle info, VelmeraAdapterError error) {

        }
    }

    /**
     * Runs one platform's load, show or destroy step as a LoadTask. loadType chooses which adapter
     * call load makes. The inner listener turns adapter events into loadCallback results and
     * reports, and forwards hide and click to outerListener.
     */
    public static class PlatformLoader implements LoadTask<Bundle> {


        @Override
        public LoadTask.ThreadMode getThreadMode() {
            // Adapters outside VelmeraAdapterBase always run async. A null answer from the adapter
            // also means async.
            if (!(adapter instanceof VelmeraAdapterBase)) return LoadTask.ThreadMode.ASYNC;
            Boolean result;
            if (loadType == Action.LOAD)
                result = ((VelmeraAdapterBase) adapter).shouldLoadAdsOnUiThread(bidItem.adFormat);
            else if (loadType == Action.SHOW)
                result = ((VelmeraAdapterBase) adapter).shouldShowAdsOnUiThread(bidItem.adFormat);
            else
                result = ((VelmeraAdapterBase) adapter).shouldDestroyOnUiThread();
            return Boolean.TRUE.equals(result) ? LoadTask.ThreadMode.MAIN : LoadTask.ThreadMode.ASYNC;
        }

        private static final String TAG = "PlatformInterstitialLoa";

        private final VelmeraInterstitialAdapter adapter;

        private Action loadType = Action.LOAD;


        /**
         * Shared with every adLoad report from this loader, starting at true.
         */
        private final AtomicBoolean firstLoad = new AtomicBoolean(true);

        private final AdDataHolder<VelmeraInterstitialAdapter> bidItem;

        private final InterstitialListenerAdapter listener;

        /**
         * Set through setListener after a successful show; null before then and after a destroy
         * step.
         */
        private InterstitialListenerAdapter outerListener;

        /**
         * Listener of the task in progress. It is replaced on each LOAD or SHOW, so adapter
         * callbacks complete the current task.
         */
        private LoadListener<Bundle> loadCallback;

        public PlatformLoader(AdDataHolder<VelmeraInterstitialAdapter> item) {
            this.adapter = item.adObject;
            this.bidItem = item;
            // The creation time doubles as the bid time: it keys the local cache and is matched
            // against the server's winner.
            this.bidItem.createTime = FlagUtils.getBidingTime();
            this.listener = new InterstitialListenerAdapter() {

                @Override
                public void onInterstitialAdLoaded(Bundle params, Object rawAd) {
                    // Work moves to the main thread. Price and currency come from the bundle when
                    // it is present, and then material is requested. Loaded is set and the task
                    // succeeds inside the material callback, which does not check its error
                    // argument.
                    ThreadUtils.runOnMain("onInterstitialAdLoaded", () -> {
                        if (params != null) {
                            bidItem.currency = params.getString("currency");
                            bidItem.updatePrice(params.getDouble("revenue"));
                            bidItem.setBundleExtras(params);
                        }
                        MaterialRequestHelper.requestMaterial(rawAd, bidItem.toAdInfo(), bidItem.materialMapper, (materialParams, error) -> {
                            bidItem.loaded = true;
                            VelmeraSdkConfiguration.Instance.logger.iLog(TAG, "onInterstitialAdLoaded");
                            bidItem.biddingParams = materialParams;
                            loadCallback.onSuccess(params);
                            VelmeraReportUtils.adLoad(PlatformLoader.this.firstLoad, getAdInfo(), bidItem.bundleExtras, null);
                        });
                    });
                }

                @Override
                public void onInterstitialAdLoadFailed(Bundle params, VelmeraAdapterError error) {
                    ThreadUtils.runOnMain("onInterstitialAdLoadFailed", () -> {
                        VelmeraSdkConfiguration.Instance.logger.iLog(TAG, "onInterstitialAdLoadFailed: " + (error == null ? "null" : error.getMessage()));
                        // A null error reaches the task as NO_FILL, while the report gets the raw
                        // error.
                        loadCallback.onError(params, error == null ? VelmeraAdapterError.NO_FILL : error);
                        VelmeraReportUtils.adLoad(PlatformLoader.this.firstLoad, getAdInfo(), bidItem.bundleExtras, error);
                    });
                }

                @Override
                public void onInterstitialAdDisplayed(Bundle params) {
                    ThreadUtils.runOnMain("onInterstitialAdDisplayed", () -> {
                        // filled is set on both display outcomes, and the SHOW task completes
                        // through loadCallback.
                        bidItem.filled = true;
                        VelmeraSdkConfiguration.Instance.logger.iLog(TAG, "onInterstitialAdDisplayed");
                        loadCallback.onSuccess(params);
                        VelmeraReportUtils.adDisplayed(getAdInfo(), bidItem.bundleExtras, null);
                    });
                }

                @Override
                public void onInterstitialAdDisplayFailed(Bundle params, VelmeraAdapterError error) {
                    ThreadUtils.runOnMain("onInterstitialAdDisplayFailed", () -> {
                        bidItem.filled = true;
                        VelmeraSdkConfiguration.Instance.logger.iLog(TAG, "onInterstitialAdDisplayFailed: " + (error == null ? "null" : error.getMessage()));
                        // A null error reaches the task as AD_NOT_READY.
                        loadCallback.onError(params, error == null ? VelmeraAdapterError.AD_NOT_READY : error);
                        VelmeraReportUtils.adDisplayed(getAdInfo(), bidItem.bundleExtras, error);
                    });
                }

                @Override
                public void onInterstitialAdClicked(Bundle params) {
                    ThreadUtils.runOnMain("onInterstitialAdClicked", () -> {
                        VelmeraSdkConfiguration.Instance.logger.iLog("InterstitialAdapterListenerImpl", "onInterstitialAdClicked");
                        // outerListener is the ShowCallbackListener once a show has succeeded;
                        // click tracking and reporting happen with or without it.
                        if (null != outerListener) outerListener.onInterstitialAdClicked(params);
                        AdClickTracker.trackAdClick(getAdInfo());
                        VelmeraReportUtils.adClick(getAdInfo(), bidItem.bundleExtras);
                    });
                }

                @Override
                public void onInterstitialAdHidden(Bundle params) {
                    ThreadUtils.runOnMain("", () -> {
                        VelmeraSdkConfiguration.Instance.logger.iLog("InterstitialAdapterListenerImpl", "onInterstitialAdHidden");
                        if (null != outerListener) outerListener.onInterstitialAdHidden(params);
                        VelmeraReportUtils.adHidden(getAdInfo());
                    });
                }
            };
        }

        public void setListener(InterstitialListenerAdapter listener) {
            this.outerListener = listener;
        }

        @Override
        public void load(LoadListener<Bundle> listener) {
            // LOAD and SHOW keep the task listener so the adapter callbacks can complete the task
            // later. DESTROY releases the adapter, drops the outer listener and completes at once
            // with null.
            if (loadType == Action.LOAD) {
                loadCallback = listener;
                adapter.loadInterstitialAd(new BiddingPlatformParams(bidItem.adUnitId, bidItem.adFormat, bidItem.extras, bidItem.bundle, getAdInfo()),
                        ActivityUtils.getTopActivity(), this.listener);
            } else if (loadType == Action.SHOW) {
                loadCallback = listener;
                adapter.showInterstitialAd(new BiddingPlatformParams(bidItem.adUnitId, bidItem.adFormat, bidItem.extras, bidItem.bundle, getAdInfo()),
                        ActivityUtils.getTopActivity(), this.listener);
            } else {
                adapter.destroy();
                outerListener = null;
                listener.onSuccess(null);
            }
        }

        /**
         * Handles a throwable from the task. For load or show it reports code 1000 with the
         * message, then logs it and returns null as the result.
         */
        @Override
        public Bundle handleError(Throwable throwable) {
            if (loadType == Action.LOAD) {
                VelmeraReportUtils.adLoad(PlatformLoader.this.firstLoad, getAdInfo(), bidItem.bundleExtras, new VelmeraAdapterError(1000, throwable.getMessage()));
            } else if (loadType == Action.SHOW) {
                VelmeraReportUtils.adDisplayed(getAdInfo(), bidItem.bundleExtras, new VelmeraAdapterError(1000, throwable.getMessage()));
            }
            VelmeraSdkConfiguration.Instance.logger.eLog("PlatformInterstitialLoad", bidItem.platform + " " + loadType + " onException: " + throwable.getMessage());
            return null;
        }

        public VelmeraAdInfo getAdInfo() {
            return bidItem.toAdInfo();
        }

        /**
         * Runs the DESTROY action as its own single task, so the thread choice follows
         * shouldDestroyOnUiThread; loadType stays DESTROY afterwards.
         */
        public void destroy() {
            setLoadType(Action.DESTROY);
            SingleTaskManager.load(this, result -> {
                Logger.iInner(TAG, "load " + bidItem.platform + " destroy success");
            });
        }

        public void setLoadType(Action loadType) {
            this.loadType = loadType;
        }
    }
}
