/*
 * Loads app-open ads from several platforms in parallel, picks one winner by local price or a
 * server bidding call, and later shows it. loadAd builds an AppOpenPlatformLoader for each
 * configured platform and hands them to LoadTaskManager.loadAll under the placement's splash
 * timeout. onPlatformsLoaded then keeps the loaded ones, tracks the best discounted price in
 * maxPrice, topBid and priceRatio, and calls startBidding. The winning loader becomes currentAd,
 * and the other loaded ones are sent a loss notice and destroyed. onModelReady runs currentAd
 * again in its SHOW stage, and bidTracker gathers timings for every bidding report along the way.
 */
package com.velmera.core.wrapper;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.velmera.BaseAd;
import com.velmera.MaterialRequestHelper;
import com.velmera.ResultCallback;
import com.velmera.AdDataHolder;
import com.velmera.LoadTimer;
import com.velmera.ViewAdHolder;
import com.velmera.common.utils.ThreadUtils;
import com.velmera.core.VelmeraConfig;
import com.velmera.core.loader.processor.LoadResult;
import com.velmera.core.loader.processor.LoadTask;
import com.velmera.core.loader.processor.LoadTaskManager;
import com.velmera.core.loader.processor.SingleTaskManager;
import com.velmera.core.manager.AdClickTracker;
import com.velmera.core.net.AdApiClient;
import com.velmera.impl.params.VelmeraAppOpenPlatformParamsImpl;
import com.velmera.impl.params.VelmeraInitAdapterParamsImpl;
import com.velmera.media.VelmeRaLossInfo;
import com.velmera.media.VelmeRaPlatform;
import com.velmera.media.VelmeraAdFormat;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.Logger;
import com.velmera.media.adapter.VelmeraAdapter;
import com.velmera.media.adapter.VelmeraAdapterBase;
import com.velmera.media.adapter.VelmeraAppOpenAdapter;
import com.velmera.media.adapter.listener.VelmeraAppOpenAdapterListener;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps per-request auction state in fields that the load callback, the bidding callbacks and the
 * show path all read and write.
 */
public class AdAppOpenWrapper extends AdWrapper<VelmeraAppOpenAdapter, ViewAdHolder> {
    /**
     * Winning loader after bidding; it stays null before a win, when the winning bid time matches
     * no loader, and after destroy.
     */
    protected AppOpenPlatformLoader currentAd;
    /**
     * Highest revenue times discount seen among loaded platforms; onBidFailure and the destroyed
     * path report losses at this value times 1.2, rounded.
     */
    double maxPrice = Double.MIN_VALUE;

    /**
     * Unit data of the platform that set maxPrice; used as the winner without the server when
     * lbEnabled is on, or when the bidding request fails with httpErrorRetryEnabled set.
     */
    private BidingUnitData topBid;
    /**
     * Discount of that same platform; applyBidPrice multiplies the top bid's price by it.
     */
    private double priceRatio = 1;
    /**
     * Records request, pre-bid and post-bid marks; its timings map goes into every allBiding
     * report and gains the winner's bundle extras.
     */
    private final LoadTimer bidTracker = new LoadTimer();


    public AdAppOpenWrapper(VelmeraAdFormat format) {
        super(format);
    }

    /**
     * Static, so one parsed flag applies to every app-open wrapper in the process.
     */
    private static boolean lbEnabled = false;
    /**
     * Only an integer value of 1 turns local bidding on. A null or empty config leaves the
     * previous value, and so does an exception, which is only printed.
     */
    public static void parseBiddingFlag(Map<String, Object> config) {
        if(config ==null || config.isEmpty()) return;
        try {
            lbEnabled = VelmeraUtils.safeToInt(config.get("is_" + VelmeraAdFormat.APPOPEN.getLabel().toLowerCase() + "_lb")) ==1;
        }catch (Exception e){
            System.err.println(e.getMessage());
        }
    }

    /**
     * Runs once loadAll hands back its result. Failed loaders are removed from tasks and
     * destroyed. Loaded ones go into loaderMap keyed by placement.createTime, which is the bid time a
     * winning bid must carry. Loaders sharing a createTime share one key, and only the last one
     * stays.
     */
    private void onPlatformsLoaded(ViewAdHolder holder, List<LoadTask<Bundle>> adTasks, List<AppOpenPlatformLoader> tasks) {
        // This timeout bounds the whole parallel load of all loaders.
        long splashTimeout = VelmeraConfig.getSplashTimeout(holder.getPlacementId());
        // The result object is not used; success is read from each placement's loaded flag, which
        // onAppOpenAdLoaded sets once the material request answers.
        LoadTaskManager.getInstance().loadAll(adTasks, splashTimeout, result -> {
            // An explicit iterator lets failed loaders be removed while looping, so afterwards
            // tasks holds only loaded loaders.
            Iterator<AppOpenPlatformLoader> iterator = tasks.iterator();
            List<String> loadSuccessList = new ArrayList<>();
            List<String> loadFailList =new ArrayList<>();
            List<BidingUnitData> bids = new ArrayList<>();
            Map<Long, AppOpenPlatformLoader> loaderMap = new HashMap<>();
            while (iterator.hasNext()){
                AppOpenPlatformLoader loader = iterator.next();
                AdDataHolder<VelmeraAppOpenAdapter> placement = loader.placement;
                if(!placement.loaded){
                    iterator.remove();
                    loadFailList.add(loader.placement.platform);
                    // Failed loaders are destroyed here, so they never enter loaderMap and never
                    // get a loss notice.
                    loader.destroy();
                    continue;
                }else{
                    bids.add(placement.toUnitData());
                    loaderMap.put(loader.placement.createTime, loader);
                    loadSuccessList.add(loader.placement.platform);
                    // The comparison is against the unrounded maxPrice. Example: revenue 3.4 with
                    // discount 0.9 gives 3.06, so a later 3.2 beats it and a later 3.05 does not.
                    if(loader.placement.getRevenue() * loader.placement.discount > maxPrice){
                        maxPrice = loader.placement.getRevenue() * loader.placement.discount;
                        topBid = loader.placement.toUnitData();
                        priceRatio = loader.placement.discount;
                    }
                }
            }
            // Platform labels are joined with commas, for example success "a,b" and error "" when
            // nothing failed.
            HashMap<String,Object> payload = new HashMap<>();
            payload.put("load_success", String.join(",", loadSuccessList));
            payload.put("load_error", String.join(",", loadFailList));
            VelmeraReportUtils.allLoad(holder.toAdInfo(), payload);

            log("load success size: " + tasks.size());
            // No platform loaded: fail with NO_FILL on the main thread, skipping the callback if
            // the wrapper was destroyed meanwhile, and never start bidding.
            if(tasks.isEmpty()) {
                ThreadUtils.runOnMain("AdAppOpenWrapper cache empty loadFail", () -> {
                    if(!destroyed && holder.listener != null){
                        holder.listener.onAdLoadFail(holder.getPlacementId(), VelmeraAdapterError.NO_FILL);
                    }

                    VelmeraReportUtils.allBiding(holder.toAdInfo(), bidTracker.getTimings(), VelmeraAdapterError.NO_FILL);
                });
                return;
            }
            // Destroyed while loading: loaded loaders still get a loss notice and are destroyed,
            // with no listener call. Example: maxPrice 3.06 gives round(3.672) = 4 as the loss
            // price.
            if (this.destroyed){
                reportBidLosses(loaderMap, Math.round(maxPrice * 1.2));

                VelmeraReportUtils.allBiding(holder.toAdInfo(), bidTracker.getTimings(), VelmeraAdapterError.LOAD_DESTROY);
                return;
            }
            // At this point bids and loaderMap hold only loaded platforms, so any bid time the
            // server returns can be checked against loaderMap.
            startBidding(holder, bids , loaderMap);
        });
    }

    /**
     * Decides the winner, either locally from topBid without a network call or by sending every
     * loaded bid to the server.
     */
    private void startBidding(ViewAdHolder holder, List<BidingUnitData> bids,
                              Map<Long, AppOpenPlatformLoader> loaderMap) {
        // With the flag on, the local top bid is used as long as its loader is still in loaderMap.
        bidTracker.markBidingBefore();
        if (lbEnabled && topBid != null && loaderMap.containsKey(topBid.getBidTime())) {
            applyBidPrice(topBid, holder, loaderMap);
            return;
        }
        // The request carries placement id, request id, format label and all loaded bids, whose
        // bid times are the keys of loaderMap.
        BiddingParams params = new BiddingParams(holder.getPlacementId(), holder.getRequestId(),
                adFormat.getLabel(), bids);
        AdApiClient.requestBidding(params, new ResultCallback<BaseBean<BiddingBean>>() {
            @Override
            public void onSuccess(BaseBean<BiddingBean> result) {
                // The server answer counts only with code 200, data, and a winning ad whose bid
                // time matches a loaded platform. Anything else, including a destroy during the
                // request, goes to onBidFailure, with code ERROR_CODE_BIDDING_DESTROY when no result came back.
                if (!destroyed && result != null && result.getCode() == 200 &&
                        result.getData() != null) {
                    BidingUnitData bid = result.getData().getWinningAd();
                    if (bid != null && loaderMap.containsKey(bid.getBidTime())) {
                        onBidWin(bid, loaderMap, holder);
                        return;
                    }
                }
                // A non-null result that failed the checks keeps its own code and message; for
                // example code 200 with no winning ad still fails, with code 200.
                onBidFailure(loaderMap, holder,
                        result == null ? VelmeraAdapterError.ERROR_CODE_BIDDING_DESTROY : result.getCode(),
                        result == null ? "biding ad not find" : result.getMessage());
            }

            @Override
            public void onFailure(int code, String message) {
                // A transport failure falls back to the local top bid only when
                // httpErrorRetryEnabled is set, the wrapper is not destroyed and the top loader is
                // still in loaderMap; otherwise the HTTP code and message become the load error.
                if (httpErrorRetryEnabled && !destroyed && topBid != null && loaderMap.containsKey(topBid.getBidTime())) {
                    applyBidPrice(topBid, holder, loaderMap);
                    return;
                }
                onBidFailure(loaderMap, holder, code, message);
            }
        });
    }

    /**
     * Turns the local top bid into a win: the origin price is topBid's price and the bid price is
     * that times priceRatio, rounded. Example: price 5 with discount 0.9 gives 4.5, rounded to 5;
     * price 4 gives 3.6, rounded to 4.
     */
    private void applyBidPrice(BidingUnitData bid, ViewAdHolder holder, Map<Long, AppOpenPlatformLoader> loaderMap){
        bid.setOriginPrice(topBid.getPrice());
        bid.setPrice(Math.round(bid.getOriginPrice() * priceRatio));
        onBidWin(bid, loaderMap, holder);
    }


    /**
     * Ends bidding with an error. When destroyed, no listener is called and BIDDING_DESTROY is
     * reported; otherwise the listener gets the given code and message on the main thread. In both
     * cases every loaded loader gets a loss notice at maxPrice times 1.2 and is destroyed.
     */
    private void onBidFailure(Map<Long, AppOpenPlatformLoader> loaderMap, ViewAdHolder holder, int code, String msg) {
        VelmeraAdapterError error;
        if (destroyed) {
            error = VelmeraAdapterError.BIDDING_DESTROY;
        }else{
            error = new VelmeraAdapterError(code, msg);
            // Copied into a final variable so the lambda can capture it.
            VelmeraAdapterError finalError = error;
            ThreadUtils.runOnMain("AdAppOpenWrapper biding failure", () -> {
                log("load " +  adFormat.getLabel() + " load win error: " + msg);
                if (holder.listener != null) {
                    holder.listener.onAdLoadFail(holder.getPlacementId(), finalError);
                }
            });
        }

        bidTracker.markBidingAfter();
        VelmeraReportUtils.allBiding(holder.toAdInfo(),bidTracker.getTimings(), error);
        reportBidLosses(loaderMap, Math.round(maxPrice * 1.2));
    }

    /**
     * A bid time not in loaderMap leaves currentAd null and makes no listener call.
     */
    private void onBidWin(BidingUnitData win, Map<Long, AppOpenPlatformLoader> loaderMap, ViewAdHolder holder) {
        this.currentAd = loaderMap.get(win.getBidTime());
        if (this.currentAd != null) {
            // Overwrites the loaded revenue with the bid's origin price and stores the cleared
            // price as the bid price.
            this.currentAd.placement.setBidPrice(win.getPrice());
            this.currentAd.placement.setRevenue(win.getOriginPrice());
            // When adxEnabled is off, the winning adapter hears of its win here, with its own
            // platform and the second price; otherwise no win callback is sent from this method.
            if(!VelmeraConfig.adxEnabled){
                ((VelmeraAdapterBase) this.currentAd.adapter).onBidingCallback(true, new VelmeRaLossInfo(VelmeRaPlatform.getByLabel(currentAd.placement.platform), win.getSecondPrice()));
            }
            // Captured in a final local so the main-thread callback still reports this winner if
            // destroy clears currentAd first.
            final AppOpenPlatformLoader winner = currentAd;
            ThreadUtils.runOnMain("AdAppOpenWrapper biding success", () -> {
                if (holder.listener != null) {
                    holder.listener.onAdLoad(winner.getAdInfo());
                }
            });
            bidTracker.markBidingAfter();

            // Adds the winner's load extras to the timings map, so the bidding report carries
            // them.
            if(currentAd.placement.bundleExtras != null){
                this.bidTracker.getTimings().putAll(currentAd.placement.bundleExtras);
            }

            VelmeraReportUtils.allBiding(currentAd.getAdInfo(),bidTracker.getTimings(), null);
            log("load " + bidTracker.getLoadDuration() + " " + adFormat.getLabel()
                    + " binding win: " + currentAd.placement.platform + " local cache size: " + loaderMap.size());


            // The winner must leave loaderMap first, because reportBidLosses destroys every loader
            // still in it. Losers are reported at the winner's origin price.
            loaderMap.remove(win.getBidTime());
            reportBidLosses(loaderMap, win.getOriginPrice());
        }
    }

    @Override
    public void loadAd(ViewAdHolder holder, List<ConfigUnitBean> configs) {
        // Starts the timing that later bidding reports measure from.
        this.bidTracker.markRequest();
        List<AdDataHolder<VelmeraAppOpenAdapter>> list = createPlatforms(holder, configs);
        // No platform could be created: fail with BAD_REQUEST, report error 1000, and stop before
        // any load starts.
        if (list.isEmpty()) {
            ThreadUtils.runOnMain("AdAppOpenWrapper loadFail", () -> {
                if (!destroyed && holder.listener != null){
                    holder.listener.onAdLoadFail(holder.getPlacementId(), VelmeraAdapterError.BAD_REQUEST);
                }
            });

            VelmeraReportUtils.allBiding(holder.toAdInfo(), bidTracker.getTimings(), new VelmeraAdapterError(1000, "load platform empty"));

            log("load " + adFormat.getLabel() + " create platform empty");
            return;
        }
        List<LoadTask<Bundle>> adTasks = new ArrayList<>();
        List<AppOpenPlatformLoader> tasks = new ArrayList<>();
        Map<String,Object> payload = new HashMap<>();
        StringBuilder requestPlacements = new StringBuilder();
        // Each loader goes into both lists: adTasks is what LoadTaskManager runs, tasks is what
        // onPlatformsLoaded filters afterwards. Building a loader also stamps its placement's
        // createTime.
        for (AdDataHolder<VelmeraAppOpenAdapter> adDataHolder : list) {
            AppOpenPlatformLoader loader = new AppOpenPlatformLoader(adDataHolder);
            // LOAD stage with the holder's container, timeout and request timeout, which load
            // later passes to the adapter.
            loader.setShowParams(LoadTask.Action.LOAD, holder.containerRef, holder.timeout, holder.requestTimeout);
            tasks.add(loader);
            adTasks.add(loader);
            // Builds a comma list, for example platforms a and b give "a,b".
            if (requestPlacements.length() > 0) requestPlacements.append(",");
            requestPlacements.append(adDataHolder.platform);
        }
        log("load " + adFormat.getLabel() + " create platform " + requestPlacements);
        payload.put("request_platform", requestPlacements.toString());
        VelmeraReportUtils.allLoadRequest(holder.toAdInfo(), payload);

        onPlatformsLoaded(holder, adTasks, tasks);
    }

    /**
     * Destroys every loader in loaderMap after sending its loss notice, so callers must remove the
     * winner first. The winning platform named is currentAd's, or Other when there is none.
     */
    public void reportBidLosses(Map<Long, AppOpenPlatformLoader> loaderMap, double price) {
        // An empty map sends no notices.
        if (loaderMap.isEmpty()) return;
        for (Map.Entry<Long, AppOpenPlatformLoader> entry : loaderMap.entrySet()) {
            AppOpenPlatformLoader loser = entry.getValue();
            ((VelmeraAdapterBase) loser.adapter).onBidingCallback(false, new VelmeRaLossInfo(VelmeRaPlatform.getByLabel(currentAd == null ?
                    VelmeRaPlatform.Other.getLabel() : currentAd.placement.platform), price));
            loser.destroy();
        }
    }

    /**
     * Shows currentAd when its adapter reports ready: the loader is switched to SHOW and run again
     * through SingleTaskManager, whose result becomes onAdDisplayed or onAdDisplayedFailed.
     * Otherwise the listener gets AD_NOT_READY with currentAd's info, or the holder's when there
     * is no winner. The displayed-request report is sent in every case, right after the show
     * starts.
     */
    @Override
    public void onModelReady(ViewAdHolder holder) {
        log("load " + adFormat.getLabel() + " start show ready: " + isReady());
        if (isReady() && currentAd != null) {
            currentAd.setShowParams(LoadTask.Action.SHOW, holder.containerRef, holder.timeout, holder.requestTimeout);
            SingleTaskManager.load(currentAd, result -> {
                if (result.getStatus() == LoadResult.ResultStatus.SUCCESS) {
                    log("load " + adFormat.getLabel() + " start show success");
                    // The show listener is attached only after the SHOW task succeeds, so click
                    // and hidden events before that reach only the loader's own reporting.
                    this.currentAd.setListener(new AppOpenShowListener(this, holder));
                    if (!destroyed && holder.listener != null) {
                        holder.listener.onAdDisplayed(this.currentAd.getAdInfo());
                    }
                } else {
                    if (result.getError() != null)
                        log("load  "+ adFormat.getLabel() + " start show fail: " + result.getError().getMessage());
                    if (!destroyed && holder.listener != null) {
                        holder.listener.onAdDisplayedFailed(currentAd.getAdInfo(),  result.getError());
                    }
                }
            });
        } else {
            if (!destroyed && holder.listener != null) {
                holder.listener.onAdDisplayedFailed(currentAd == null ? holder.toAdInfo() : currentAd.getAdInfo(),
                        VelmeraAdapterError.AD_NOT_READY);
            }
        }


        // isReady is already false when currentAd is null, so ready means currentAd's info with no
        // error, and not ready means holder info with AD_NOT_READY.
        VelmeraReportUtils.allDisplayedRequest(isReady() && currentAd != null ? currentAd.getAdInfo() : holder.toAdInfo(), isReady() ? null : VelmeraAdapterError.AD_NOT_READY);
    }

    /**
     * Returns at once if destroyed is already set. Otherwise it runs the base destroy, reports
     * with the winner's info when there is one, then destroys and clears the winner; losing
     * loaders were already destroyed during bidding.
     */
    @Override
    public void destroy(BaseAd holder) {
        if (destroyed) return;
        super.destroy(holder);

        VelmeraReportUtils.adDestroy(currentAd == null ? holder.toAdInfo() : currentAd.getAdInfo());
        if (currentAd != null) {
            log("load " + adFormat.getLabel() + " destroy");
            currentAd.destroy();
            currentAd = null;
        }
    }

    /**
     * False when there is no winner, when its adapter is not ready, or when the adapter's check
     * throws.
     */
    @Override
    public boolean isReady() {
        try {
            if (currentAd == null) return false;
            if (currentAd.adapter.isReady()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Reports a win from an outside auction for the current winner and forwards it to its adapter;
     * without a winner nothing happens.
     */
    @Override
    public void notifyWin(double secondPrice) {
        if(currentAd != null){
            VelmeraReportUtils.winNotice(true, currentAd.getAdInfo(), new VelmeRaLossInfo(secondPrice));
            ((VelmeraAdapterBase) currentAd.adapter).onBidingCallback(true, new VelmeRaLossInfo(secondPrice));
        }

    }

    /**
     * Same as notifyWin for a loss; a null lossInfo is also ignored.
     */
    @Override
    public void notifyLoss(VelmeRaLossInfo lossInfo) {
        if(currentAd != null && lossInfo != null){
            VelmeraReportUtils.winNotice(false, currentAd.getAdInfo(), lossInfo);
            ((VelmeraAdapterBase) currentAd.adapter).onBidingCallback(false, lossInfo);
        }
    }

    /**
     * Listener with empty callbacks; subclasses override only the events they need, as the
     * loader's reporting listener and AppOpenShowListener do.
     */
    public static class NoOpAppOpenListener implements VelmeraAppOpenAdapterListener {

        @Override
        public void onAppOpenAdLoaded(Bundle bundle, Object nativeObject) {

        }

        @Override
        public void onAppOpenAdLoadFailed(Bundle bundle, VelmeraAdapterError error) {

        }

        @Override
        public void onAppOpenAdDisplayed(Bundle bundle) {

        }

        @Override
        public void onAppOpenAdDisplayFailed(Bundle bundle, VelmeraAdapterError error) {

        }

        @Override
        public void onAppOpenAdClicked(Bundle bundle) {

        }

        @Override
        public void onAppOpenAdHidden(Bundle bundle) {

        }
    }

    /**
     * Runs one platform's ad as a LoadTask through LOAD, SHOW and DESTROY; the stage set by
     * setShowParams decides what load does and which thread getThreadMode asks for.
     */
    public static class AppOpenPlatformLoader implements LoadTask<Bundle> {
        private static final String TAG = "PlatformAppOpenLoad";
        private final VelmeraAppOpenAdapter adapter;
        private final AdDataHolder<VelmeraAppOpenAdapter> placement;
        private LoadTask.Action stage = LoadTask.Action.LOAD;
        /**
         * Callback of the current task run; the adapter listener below completes it with load or
         * show results.
         */
        private LoadListener<Bundle> loadListener;
        private WeakReference<ViewGroup> viewRef;
        private int timeout;
        private int requestTimeout;
        /**
         * Wrapper-level listener set after a successful show; it receives only click and hidden
         * events.
         */
        private NoOpAppOpenListener showListener;
        /**
         * Passed to the adapter for both load and show; it forwards each event on the main thread
         * to loadListener, the reports and the show listener.
         */
        private final NoOpAppOpenListener listener;
        private final AtomicBoolean loadReported = new AtomicBoolean(true);

        public AppOpenPlatformLoader( AdDataHolder<VelmeraAppOpenAdapter> placement) {
            this.adapter = placement.adObject;
            this.placement = placement;


            // This value is the key in loaderMap and the bid time a winning bid must carry to select
            // this loader.
            placement.createTime = FlagUtils.getBidingTime();

            this.listener = new NoOpAppOpenListener() {

                @Override
                public void onAppOpenAdLoaded(Bundle extras, Object nativeAd) {
                    // With extras, currency, revenue and the extras themselves are stored on the
                    // placement before the material request starts.
                    ThreadUtils.runOnMain("onAppOpenAdLoaded", () -> {
                        if(extras != null){
                            placement.currency = extras.getString("currency");
                            placement.updatePrice(extras.getDouble("revenue"));
                            placement.setBundleExtras(extras);
                        }

                        // placement.loaded, which onPlatformsLoaded checks, is set only inside
                        // this callback, so a load counts only after the material request answers.
                        MaterialRequestHelper.requestMaterial(nativeAd, placement.toAdInfo(), placement.materialMapper, (biddingParams, bidError) -> {
                            placement.loaded = true;
                            VelmeraSdkConfiguration.Instance.logger.iLog(TAG, "onAppOpenAdLoaded");
                            placement.biddingParams = biddingParams;
                            loadListener.onSuccess(extras);
                            VelmeraReportUtils.adLoad(loadReported, getAdInfo(), placement.bundleExtras, null);
                        });
                    });
                }

                @Override
                public void onAppOpenAdLoadFailed(Bundle extras, VelmeraAdapterError error) {
                    ThreadUtils.runOnMain("onAppOpenAdLoadFailed", () -> {
                        VelmeraSdkConfiguration.Instance.logger.iLog(TAG, "onAppOpenAdLoadFailed error: " + (error == null ? "" : error.getMessage()) );
                        // A null error becomes AD_NOT_READY for the task.
                        loadListener.onError(extras, error == null ? VelmeraAdapterError.AD_NOT_READY : error);
                        VelmeraReportUtils.adLoad(loadReported, getAdInfo(), placement.bundleExtras, error);
                    });
                }

                @Override
                public void onAppOpenAdDisplayed(Bundle extras) {
                    ThreadUtils.runOnMain("onAppOpenAdDisplayed", () -> {
                        // Display success and display failure both mark the placement filled.
                        placement.filled = true;
                        VelmeraSdkConfiguration.Instance.logger.iLog(TAG, "onAppOpenAdDisplayed");
                        loadListener.onSuccess(extras);
                        VelmeraReportUtils.adDisplayed(getAdInfo(), placement.bundleExtras, null);
                    });
                }

                @Override
                public void onAppOpenAdDisplayFailed(Bundle extras, VelmeraAdapterError error) {
                    ThreadUtils.runOnMain("onAppOpenAdDisplayFailed", () -> {
                        placement.filled = true;
                        VelmeraSdkConfiguration.Instance.logger.iLog(TAG, "onAppOpenAdDisplayFailed: " + (error == null ? "null" : error.getMessage()));
                        // A null display error becomes NO_CONNECTION for the task.
                        loadListener.onError(extras, error == null ? VelmeraAdapterError.NO_CONNECTION : error);
                        VelmeraReportUtils.adDisplayed(getAdInfo(), placement.bundleExtras, error);
                    });
                }

                @Override
                public void onAppOpenAdClicked(Bundle extras) {
                    ThreadUtils.runOnMain("onAppOpenAdClicked", () -> {
                        VelmeraSdkConfiguration.Instance.logger.iLog("AppOpenAdapterListenerImpl", "onAppOpenAdClicked");
                        if(showListener != null) showListener.onAppOpenAdClicked(extras);
                        AdClickTracker.trackAdClick(getAdInfo());
                        VelmeraReportUtils.adClick(getAdInfo(), placement.bundleExtras);
                    });
                }

                @Override
                public void onAppOpenAdHidden(Bundle extras) {
                    ThreadUtils.runOnMain("onAppOpenAdHidden", () -> {
                        VelmeraSdkConfiguration.Instance.logger.iLog("AppOpenAdapterListenerImpl", "onAppOpenAdHidden");
                        if(showListener != null) showListener.onAppOpenAdHidden(extras);
                        VelmeraReportUtils.adHidden(getAdInfo());
                    });
                }

            };
        }

        public void setListener(NoOpAppOpenListener listener){
            this.showListener = listener;
        }

        /**
         * Called before each run: loadAd sets LOAD, onModelReady sets SHOW with the holder's
         * values, and destroy sets DESTROY with null and zeros.
         */
        public void setShowParams(LoadTask.Action stage,  WeakReference<ViewGroup> viewRef, int timeout, int requestTimeout) {
            this.stage = stage;
            this.viewRef = viewRef;
            this.timeout = timeout;
            this.requestTimeout = requestTimeout;
        }

        /**
         * Adapters outside VelmeraAdapterBase, and a null answer, run off the main thread. Otherwise
         * the adapter picks the thread for the current stage.
         */
        @Override
        public ThreadMode getThreadMode() {
            if (!(adapter instanceof VelmeraAdapterBase)) return ThreadMode.ASYNC;
            Boolean value;
            if(stage == LoadTask.Action.LOAD){
                value = ((VelmeraAdapterBase) adapter).shouldLoadAdsOnUiThread(placement.adFormat);
            }else if(stage == LoadTask.Action.SHOW){
                value = ((VelmeraAdapterBase) adapter).shouldShowAdsOnUiThread(placement.adFormat);
            }else {
                value = ((VelmeraAdapterBase) adapter).shouldDestroyOnUiThread();
            }
            return Boolean.TRUE.equals(value) ? ThreadMode.MAIN : ThreadMode.ASYNC;
        }

        /**
         * LOAD initializes the platform adapter from VelmeraConfig and requests the ad in the
         * completion callback; SHOW asks the adapter to show into the held container; any other
         * stage destroys the adapter and completes at once.
         */
        @Override
        public void load(LoadListener<Bundle> loadCallback) {
            if(stage == LoadTask.Action.LOAD){
                loadListener = loadCallback;
                VelmeraInitAdapterParamsImpl params = VelmeraConfig.adapterInitParams.get(placement.platform);
                VelmeraAdapter platformAdapter = VelmeraConfig.adapters.get(placement.platform);
                VelmeraAdapter.OnCompletionListener onCompletionListener = (status, error) -> {
                    if (status == VelmeraAdapter.InitializationStatus.INITIALIZED_SUCCESS) {
                        // When the adapter asks for the UI thread the request is posted to the
                        // main thread; both branches pass the same params, with no container
                        // during load.
                        if(Boolean.TRUE.equals(((VelmeraAdapterBase) this.adapter).shouldLoadAdsOnUiThread(VelmeraAdFormat.APPOPEN))){
                            ThreadUtils.runOnMain("splash load in main thread", () -> {
                                this.adapter.loadAppOpenAd(new VelmeraAppOpenPlatformParamsImpl(placement.adUnitId, null, timeout,
                                        requestTimeout, placement.extras, placement.bundle, getAdInfo()), ActivityUtils.getTopActivity(), listener);
                            });
                        }else {
                            this.adapter.loadAppOpenAd(new VelmeraAppOpenPlatformParamsImpl(placement.adUnitId, null, timeout,
                                    requestTimeout, placement.extras, placement.bundle, getAdInfo()), ActivityUtils.getTopActivity(), listener);
                        }
                    }else {
                        // A failed initialization goes through the same failure path as a failed
                        // load, so the task still ends with an error.
                        this.listener.onAppOpenAdLoadFailed(null, VelmeraAdapterError.NOT_INITIALIZED);
                    }
                };
                Activity activity = ActivityUtils.getTopActivity();
                // Initialization and the ad request start only when both the platform adapter and
                // its init params are registered.
                if (platformAdapter != null && params != null){
                    if(Boolean.TRUE.equals(platformAdapter.shouldInitializeOnUiThread())){
                        ThreadUtils.runOnMain("platform init main thread", () -> platformAdapter.initializes(params, activity, onCompletionListener));
                    }else {
                        platformAdapter.initializes(params, activity, onCompletionListener);
                    }
                }
            }else if (stage == LoadTask.Action.SHOW){
                loadListener = loadCallback;

                // The container is read from the weak reference and is null if it was never set or
                // was already cleared.
                adapter.showAppOpenAd(new VelmeraAppOpenPlatformParamsImpl(placement.adUnitId,
                                viewRef ==null? null:viewRef.get(), timeout, requestTimeout,
                                placement.extras, placement.bundle, getAdInfo()),
                        ActivityUtils.getTopActivity(), this.listener);
            }else {
                // Releases the adapter, drops the view reference and the show listener, then
                // completes the task with null.
                adapter.destroy();
                if(viewRef != null) viewRef.clear();
                showListener = null;
                loadCallback.onSuccess(null);
            }
        }

        /**
         * Reports a thrown exception as error 1000 in the load or display report that matches the
         * stage, logs it, and returns null as the task's value.
         */
        @Override
        public Bundle handleError(Throwable throwable) {
            if(stage == LoadTask.Action.LOAD){
                VelmeraReportUtils.adLoad(loadReported, getAdInfo(), placement.bundleExtras, new VelmeraAdapterError(1000, throwable.getMessage()));
            }else if (stage == LoadTask.Action.SHOW){
                VelmeraReportUtils.adDisplayed(getAdInfo(), placement.bundleExtras,new VelmeraAdapterError(1000, throwable.getMessage()));
            }
            VelmeraSdkConfiguration.Instance.logger.eLog(TAG, placement.platform + " "  + stage +  " onException: " + throwable.getMessage());
            return null;
        }


        public VelmeraAdInfo getAdInfo() {
            return placement.toAdInfo();
        }

        /**
         * Switches to DESTROY and runs this loader once more through SingleTaskManager, so
         * getThreadMode answers with shouldDestroyOnUiThread.
         */
        public void destroy() {
            setShowParams(Action.DESTROY,  null, 0, 0);
            SingleTaskManager.load(this, result -> Logger.iInner(TAG, "load " +placement.platform + " destroy success"));
        }

    }
}
