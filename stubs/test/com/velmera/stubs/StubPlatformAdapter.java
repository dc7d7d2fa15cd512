/*
 * Stand-in for an ad network's SDK and its Velmera adapter (the SDK's adapters are separate
 * artifacts that are not available here). The platform is initialised with its ad_init params of
 * the served config ("app_key" required; "revenue", "currency"; "no_fill": unit ids that never
 * fill). Its ads are plain views: fullscreen ads go on the activity (app-open: into the container
 * given to showAd), with a close button; banners carry an expand button; natives bind the app's
 * views. Test and example class path only.
 */
package com.velmera.stubs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmera.impl.params.VelmeraSignalCollectParamsImpl;
import com.velmera.media.Logger;
import com.velmera.media.VelmeRaLossInfo;
import com.velmera.media.VelmeRaPlatform;
import com.velmera.media.VelmeraAdFormat;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.adapter.VelmeraAdapter;
import com.velmera.media.adapter.VelmeraAdapterBase;
import com.velmera.media.adapter.VelmeraAppOpenAdapter;
import com.velmera.media.adapter.VelmeraBannerAdAdapter;
import com.velmera.media.adapter.VelmeraInterstitialAdapter;
import com.velmera.media.adapter.VelmeraNativeAdAdapter;
import com.velmera.media.adapter.VelmeraRewardedAdapter;
import com.velmera.media.adapter.listener.VelmeraAppOpenAdapterListener;
import com.velmera.media.adapter.listener.VelmeraBannerListener;
import com.velmera.media.adapter.listener.VelmeraInterstitialAdapterListener;
import com.velmera.media.adapter.listener.VelmeraNativeAdAdapterListener;
import com.velmera.media.adapter.listener.VelmeraRewardedAdapterListener;
import com.velmera.media.adapter.listener.VelmeraSignalCollectListener;
import com.velmera.media.adapter.params.VelmeraAppOpenPlatformParams;
import com.velmera.media.adapter.params.VelmeraInitAdapterParams;
import com.velmera.media.adapter.params.VelmeraPlatformParams;
import com.velmera.media.bannerAd.VelmeraBannerMaterial;
import com.velmera.media.model.bidding.BidingMaterialParams;
import com.velmera.media.nativeAd.VelmeraNativeMaterial;
import com.velmera.media.nativeOverseas.AdNativeMaterial;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers every load from the ad_init params that initialize stored: fill builds a revenue,
 * currency and network-name bundle unless initialize has not succeeded or the unit id is listed in
 * no_fill, and material turns that bundle into bid material whose creative id counts up across the
 * whole adapter (the third material built, for unit u, gets u#3). Each created ad object keeps one
 * request's unit, fill and shown view. It is ready only after a fill and before destroy, and a
 * fullscreen ad is ready only until it is first shown. Bid outcomes and destroyed units are
 * appended to public lists, and signal collection always fails.
 */
public abstract class StubPlatformAdapter extends VelmeraAdapter {

    /** Every onBidingCallback its ads received: "unit win|loss price". */
    public final List<String> bidCallbacks = new CopyOnWriteArrayList<>();
    /** Unit ids of the ads the SDK destroyed. */
    public final List<String> destroyedUnits = new CopyOnWriteArrayList<>();
    private final AtomicInteger creatives = new AtomicInteger();
    private volatile Bundle settings;

    protected StubPlatformAdapter(Logger logger) {
        super(logger);
    }

    protected abstract String platform();

    public boolean isInitialized() {
        return settings != null;
    }

    @Override
    public String getSdkVersion() {
        return "stub-1";
    }

    @Override
    public String getAdapterVersion() {
        return "stub-1";
    }

    @Override
    public void initialize(VelmeraInitAdapterParams initParams, Activity activity, OnCompletionListener listener) {
        Bundle params = initParams.getCustomExtraParameters();
        if (params == null || params.getString("app_key") == null) {
            listener.onCompletion(InitializationStatus.INITIALIZED_FAILURE, platform() + ": app_key missing");
            return;
        }
        settings = params;
        listener.onCompletion(InitializationStatus.INITIALIZED_SUCCESS, null);
    }

    @Override
    public VelmeraInterstitialAdapter createVelmeraInterstitialAdapter() {
        return new FullscreenAd(this);
    }

    @Override
    public VelmeraRewardedAdapter createRewardedAdapter() {
        return new FullscreenAd(this);
    }

    @Override
    public VelmeraAppOpenAdapter createAppOpenAdapter() {
        return new FullscreenAd(this);
    }

    @Override
    public VelmeraBannerAdAdapter createBannerAdapter() {
        return new BannerAd(this);
    }

    @Override
    public VelmeraNativeAdAdapter createNativeAdapter() {
        return new NativeAd(this);
    }

    @Override
    public void collectSignal(VelmeraSignalCollectParamsImpl params, Activity activity, VelmeraSignalCollectListener listener) {
        listener.onSignalCollectionFailed(platform() + " collects no signals");
    }

    /** The fill of one request: null when the platform is not initialised or the unit has none. */
    Bundle fill(String adUnitId) {
        Bundle config = settings;
        if (config == null || Arrays.asList(config.getString("no_fill", "").split(",")).contains(adUnitId)) {
            return null;
        }
        Bundle extras = new Bundle();
        extras.putDouble(VelmeraAdapterBase.BUNDLE_REVENUE, config.getDouble("revenue"));
        extras.putString(VelmeraAdapterBase.BUNDLE_CURRENCY, config.getString("currency"));
        extras.putString(VelmeraAdapterBase.BUNDLE_NETWORK_NAME, platform());
        return extras;
    }

    BidingMaterialParams material(String adUnitId, Bundle fill) {
        double revenue = fill.getDouble(VelmeraAdapterBase.BUNDLE_REVENUE);
        return new BidingMaterialParams(String.valueOf(revenue), String.valueOf(revenue * 1000),
                adUnitId + "#" + creatives.incrementAndGet(), null, null, null, null);
    }

    static VelmeraAdapterError noFill() {
        return VelmeraAdapterError.NO_FILL;
    }

    /** Shared by the three formats' ads: what the platform's SDK does with one request. */
    abstract static class StubAd extends VelmeraAdapterBase {
        final StubPlatformAdapter platform;
        String adUnitId;
        Bundle loaded;
        boolean destroyed;
        View shownView;

        StubAd(StubPlatformAdapter platform) {
            super(platform.mLogger);
            this.platform = platform;
        }

        /** The network serves a request only for a known format. */
        Bundle load(VelmeraPlatformParams params) {
            adUnitId = params.adUnitId();
            loaded = params.velmeraAdFormat() == null ? null : platform.fill(adUnitId);
            return loaded;
        }

        Context context(Activity activity) {
            return activity != null ? activity : getApplicationContext();
        }

        TextView label(Context context, String text, String tag) {
            TextView view = new TextView(context);
            view.setText(text);
            view.setTag(tag);
            return view;
        }

        String describe() {
            return platform.platform() + " ad " + adUnitId + " " + loaded.getDouble(BUNDLE_REVENUE) + " " + loaded.getString(BUNDLE_CURRENCY);
        }

        public boolean isReady() {
            return loaded != null && !destroyed && shownView == null;
        }

        public void destroy() {
            destroyed = true;
            platform.destroyedUnits.add(adUnitId);
            if (shownView != null && shownView.getParent() instanceof ViewGroup) {
                ((ViewGroup) shownView.getParent()).removeView(shownView);
            }
        }

        @Override
        public void onBidingCallback(boolean isWin, VelmeRaLossInfo info) {
            super.onBidingCallback(isWin, info);
            platform.bidCallbacks.add(adUnitId + (isWin ? " win " : " loss ") + (info == null ? 0 : info.winPrice));
        }
    }

    /** Interstitial, rewarded and app-open ads: a full view with a close button. */
    static final class FullscreenAd extends StubAd implements VelmeraInterstitialAdapter, VelmeraRewardedAdapter, VelmeraAppOpenAdapter {

        FullscreenAd(StubPlatformAdapter platform) {
            super(platform);
        }

        /** Puts the ad on screen; false when there is nowhere to show it. */
        private boolean show(Activity activity, ViewGroup container, Runnable clicked, Runnable closed) {
            ViewGroup parent = container != null ? container : activity == null ? null : activity.findViewById(android.R.id.content);
            if (parent == null || !isReady()) {
                return false;
            }
            LinearLayout view = new LinearLayout(parent.getContext());
            view.setOrientation(LinearLayout.VERTICAL);
            TextView ad = label(parent.getContext(), describe(), "stub-ad");
            ad.setOnClickListener(v -> clicked.run());
            Button close = new Button(parent.getContext());
            close.setText("Close");
            close.setTag("stub-ad-close");
            close.setOnClickListener(v -> {
                parent.removeView(view);
                closed.run();
            });
            view.addView(ad);
            view.addView(close);
            parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            shownView = view;
            return true;
        }

        @Override
        public void loadInterstitialAd(VelmeraPlatformParams params, Activity activity, VelmeraInterstitialAdapterListener listener) {
            Bundle fill = load(params);
            if (fill == null) listener.onInterstitialAdLoadFailed(null, noFill());
            else listener.onInterstitialAdLoaded(fill, platform.material(adUnitId, fill));
        }

        @Override
        public void showInterstitialAd(VelmeraPlatformParams params, Activity activity, VelmeraInterstitialAdapterListener listener) {
            if (show(activity, null, () -> listener.onInterstitialAdClicked(loaded), () -> listener.onInterstitialAdHidden(loaded))) {
                listener.onInterstitialAdDisplayed(loaded);
            } else {
                listener.onInterstitialAdDisplayFailed(loaded, VelmeraAdapterError.MISSING_ACTIVITY);
            }
        }

        @Override
        public void loadRewardedAd(VelmeraPlatformParams params, Activity activity, VelmeraRewardedAdapterListener listener) {
            Bundle fill = load(params);
            if (fill == null) listener.onRewardedAdLoadFailed(null, noFill());
            else listener.onRewardedAdLoaded(fill, platform.material(adUnitId, fill));
        }

        @Override
        public void showRewardedAd(VelmeraPlatformParams params, Activity activity, VelmeraRewardedAdapterListener listener) {
            if (show(activity, null, () -> listener.onRewardedAdClicked(loaded), () -> {
                listener.onUserRewarded(loaded);
                listener.onRewardedAdHidden(loaded);
            })) {
                listener.onRewardedAdDisplayed(loaded);
            } else {
                listener.onRewardedAdDisplayFailed(loaded, VelmeraAdapterError.MISSING_ACTIVITY);
            }
        }

        @Override
        public void loadAppOpenAd(VelmeraAppOpenPlatformParams params, Activity activity, VelmeraAppOpenAdapterListener listener) {
            Bundle fill = load(params);
            if (fill == null) listener.onAppOpenAdLoadFailed(null, noFill());
            else listener.onAppOpenAdLoaded(fill, platform.material(adUnitId, fill));
        }

        @Override
        public void showAppOpenAd(VelmeraAppOpenPlatformParams params, Activity activity, VelmeraAppOpenAdapterListener listener) {
            if (show(activity, params.getAppOpenViewGroup(), () -> listener.onAppOpenAdClicked(loaded), () -> listener.onAppOpenAdHidden(loaded))) {
                listener.onAppOpenAdDisplayed(loaded);
            } else {
                listener.onAppOpenAdDisplayFailed(loaded, VelmeraAdapterError.MISSING_ACTIVITY);
            }
        }
    }

    /** A banner: its text reports clicks, its button expands and collapses it. */
    static final class BannerAd extends StubAd implements VelmeraBannerAdAdapter {
        private boolean impression;
        private boolean expanded;

        BannerAd(StubPlatformAdapter platform) {
            super(platform);
        }

        @Override
        public Boolean shouldLoadAdsOnUiThread(VelmeraAdFormat adFormat) {
            return Boolean.TRUE;
        }

        @Override
        public void loadBannerAd(VelmeraPlatformParams params, Activity activity, VelmeraBannerListener listener) {
            Bundle fill = load(params);
            if (fill == null) {
                listener.onAdViewLoadFailed(null, noFill());
                return;
            }
            Context context = context(activity);
            LinearLayout view = new LinearLayout(context);
            TextView ad = label(context, describe(), "stub-banner");
            ad.setOnClickListener(v -> listener.onAdViewClicked(fill));
            Button expand = new Button(context);
            expand.setText("Expand");
            expand.setTag("stub-banner-expand");
            expand.setOnClickListener(v -> {
                expanded = !expanded;
                expand.setText(expanded ? "Collapse" : "Expand");
                if (expanded) listener.onAdViewExpanded(fill);
                else listener.onAdViewCollapsed(fill);
            });
            view.addView(ad);
            view.addView(expand);
            shownView = view;
            listener.onAdViewLoaded(new VelmeraBannerMaterial.Builder(view, platform.material(adUnitId, fill))
                    .onViewShow(() -> {
                        if (!impression) {
                            impression = true;
                            listener.onAdViewShow(fill);
                        }
                    }).build(), fill);
        }

        @Override
        public boolean isReady() {
            return loaded != null && !destroyed;
        }
    }

    /**
     * A native ad: domestic platforms give a VelmeraNativeMaterial whose binding reports the
     * impression and clicks of the app's views; overseas ones an AdNativeMaterial.
     */
    static final class NativeAd extends StubAd implements VelmeraNativeAdAdapter {

        NativeAd(StubPlatformAdapter platform) {
            super(platform);
        }

        @Override
        public void loadNativeAd(VelmeraPlatformParams params, Activity activity, VelmeraNativeAdAdapterListener listener) {
            Bundle fill = load(params);
            if (fill == null) {
                listener.onNativeAdLoadFailed(null, noFill());
                return;
            }
            String title = platform.platform() + " native " + adUnitId;
            String description = "Sold at " + fill.getDouble(BUNDLE_REVENUE) + " " + fill.getString(BUNDLE_CURRENCY);
            String image = "https://ads.example/" + adUnitId + ".png";
            if (Arrays.asList(VelmeRaPlatform.getOverseasPlatform()).contains(VelmeRaPlatform.getByLabel(platform.platform()))) {
                AdNativeMaterial material = new AdNativeMaterial.Builder().setTitle(title).setBody(description)
                        .setCallToAction("Open").build();
                material.setNativeBinding((ad, view, prepareInfo) -> {
                    for (View clickable : prepareInfo.getClickViewList()) {
                        clickable.setOnClickListener(v -> ad.getEventListener().onNativeAdClick(view, null));
                    }
                });
                listener.onNativeAdLoaded(material, fill);
            } else {
                listener.onNativeAdLoaded(new VelmeraNativeMaterial.Builder().setTitle(title).setDescriptionText(description)
                        .addImageUrl(image).setMainImageUrl(image).setCallToAction("Open")
                        .setMaterialObj(platform.material(adUnitId, fill))
                        .setAdNativeBinding((ad, view, clickableViews, closeView) -> {
                            if (clickableViews != null) {
                                for (View clickable : clickableViews) {
                                    clickable.setOnClickListener(v -> ad.getEventListener().onNativeAdClick(view, view.getAdInfo()));
                                }
                            }
                            ad.getEventListener().onImpression(view, view.getAdInfo());
                        }).build(), fill);
            }
        }
    }
}
