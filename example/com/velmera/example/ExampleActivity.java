package com.velmera.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmera.VelmeraInitConfigImpl;
import com.velmera.core.VelmeraConfig;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraBannerListener;
import com.velmera.media.VelmeraError;
import com.velmera.media.VelmeraListener;
import com.velmera.media.ad.VelmeraBannerView;
import com.velmera.media.ad.VelmeraInterstitial;
import com.velmera.media.ad.VelmeraNativeLoader;
import com.velmera.media.nativeAd.VelmeraNativeAd;
import com.velmera.media.nativeAd.VelmeraNativeAdView;
import com.velmera.media.nativeAd.VelmeraNativeEventListener;
import com.velmera.media.nativeOverseas.NativeVelmeraLoadListener;
import com.velmera.sdk.VelmeraSdk;
import com.velmera.stubs.StubAdServer;

import java.io.IOException;
import java.util.Collections;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * What an app writes to start the SDK and show its ads; the stand-in ad server plays the real one.
 */
public class ExampleActivity extends Activity {

    private final AtomicBoolean started = new AtomicBoolean();
    private VelmeraInterstitial interstitial;

    private LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);
        try {
            StubAdServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        VelmeraSdk.getInstance(this).initialize(
                new VelmeraInitConfigImpl.ConfigBuilder("demo-app").setAppVersion("1.0").build(),
                (success, error) -> {
                    System.out.println("init " + (success ? "succeeded" : "failed: " + error.getCode())
                            + ", positions " + new TreeSet<>(VelmeraConfig.positionConfigs.keySet())
                            + ", platforms " + new TreeSet<>(VelmeraConfig.adapterInitParams.keySet()));
                    // the platforms initialise after the config arrives: load a moment later
                    if (success && started.compareAndSet(false, true)) {
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            showBanner();
                            showNative();
                            showInterstitial();
                        }, 1000);
                    }
                });
    }

    private void showBanner() {
        VelmeraBannerView banner = new VelmeraBannerView(this);
        layout.addView(banner);
        banner.setUnitId("banner_main");
        banner.setAdSize(320, 50);
        banner.setBannerAdListener(new VelmeraBannerListener() {
            public void onBannerLoad(VelmeraAdInfo adInfo) { print("banner loaded", adInfo); }
            public void onBannerFail(String adUnitId, VelmeraError error) { System.out.println("banner failed: " + error.getCode()); }
            public void onBannerShow(VelmeraAdInfo adInfo) { print("banner expanded", adInfo); }
            public void onBannerClose(VelmeraAdInfo adInfo) { print("banner collapsed", adInfo); }
            public void onBannerClicked(VelmeraAdInfo adInfo) { print("banner clicked", adInfo); }
        });
        banner.loadAd();
    }

    private void showNative() {
        VelmeraNativeLoader loader = new VelmeraNativeLoader(this, "native_main", new NativeVelmeraLoadListener() {
            @Override
            public void onNativeAdLoaded(VelmeraNativeAd nativeAd) {
                VelmeraNativeAdView view = new VelmeraNativeAdView(ExampleActivity.this);
                TextView title = new TextView(ExampleActivity.this);
                title.setText(nativeAd.getTitle() + " - " + nativeAd.getDescriptionText());
                view.addView(title);
                layout.addView(view);
                nativeAd.setEventListener(new VelmeraNativeEventListener() {
                    public void onImpression(VelmeraNativeAdView v, VelmeraAdInfo adInfo) { print("native shown: " + title.getText(), adInfo); }
                    public void onNativeAdClick(VelmeraNativeAdView v, VelmeraAdInfo adInfo) { print("native clicked", adInfo); }
                    public void onAdClose(VelmeraNativeAdView v) { }
                });
                nativeAd.registerViews(view, Collections.singletonList(title), null);
            }

            @Override
            public void onNativeAdLoadFail(VelmeraError error) {
                System.out.println("native failed: " + error.getCode());
            }
        });
        loader.loadAd();
    }

    private void showInterstitial() {
        interstitial = new VelmeraInterstitial("inter_main", this);
        interstitial.setAdListener(new VelmeraListener() {
            @Override
            public void onAdLoad(VelmeraAdInfo adInfo) {
                print("interstitial loaded", adInfo);
                interstitial.showAd();
            }

            @Override
            public void onAdLoadFail(String adUnitId, VelmeraError error) {
                System.out.println("interstitial load failed: " + error.getCode() + " " + error.getMessage());
            }

            @Override
            public void onAdDisplayed(VelmeraAdInfo adInfo) {
                print("interstitial displayed", adInfo);
            }

            @Override
            public void onAdDisplayedFailed(VelmeraAdInfo adInfo, VelmeraError error) {
                System.out.println("interstitial display failed: " + error.getCode());
            }

            @Override
            public void onAdHidden(VelmeraAdInfo adInfo) {
                print("interstitial closed", adInfo);
            }

            @Override
            public void onAdClicked(VelmeraAdInfo adInfo) {
                print("interstitial clicked", adInfo);
            }
        });
        interstitial.loadAd();
    }

    private static void print(String event, VelmeraAdInfo adInfo) {
        System.out.println(event + ": " + adInfo.getAdPlatform() + " " + adInfo.getAdUnitId()
                + " " + adInfo.getPrice() + " " + adInfo.getCurrency());
    }
}
