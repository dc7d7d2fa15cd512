package com.velmera.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.velmera.VelmeraInitConfigImpl;
import com.velmera.core.VelmeraConfig2;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraError;
import com.velmera.media.VelmeraListener;
import com.velmera.media.ad.VelmeraInterstitial;
import com.velmera.sdk.VelmeraSdk;
import com.velmera.stubs.StubAdServer;

import java.io.IOException;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * What an app writes to start the SDK and show an ad; the stand-in ad server plays the real one.
 */
public class ExampleActivity extends Activity {

    private final AtomicBoolean started = new AtomicBoolean();
    private VelmeraInterstitial interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            StubAdServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        VelmeraSdk.getInstance(this).initialize(
                new VelmeraInitConfigImpl.ConfigBuilder("demo-app").setAppVersion("1.0").build(),
                (success, error) -> {
                    System.out.println("init " + (success ? "succeeded" : "failed: " + error.getCode())
                            + ", positions " + new TreeSet<>(VelmeraConfig2.positionConfigs.keySet())
                            + ", platforms " + new TreeSet<>(VelmeraConfig2.adapterInitParams.keySet()));
                    // the platforms initialise after the config arrives: load a moment later
                    if (success && started.compareAndSet(false, true)) {
                        new Handler(Looper.getMainLooper()).postDelayed(this::showInterstitial, 1000);
                    }
                });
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
