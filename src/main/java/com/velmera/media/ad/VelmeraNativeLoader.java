/*
 * Collects a mute flag and local extras, and loadAd configures a fresh VelmeraNativeImpl on the
 * SDK core with them and starts its request. Results arrive through an anonymous listener that
 * fills nativeAd or adNativeAd and relays domestic loads and all failures to the caller's
 * NativeVelmeraLoadListener. The getters return the last stored results, and win and loss notices
 * go to whichever loader is current.
 */
package com.velmera.media.ad;

import android.content.Context;
import android.os.Bundle;

import com.velmera.impl.ad.VelmeraNativeImpl;
import com.velmera.media.VelmeRaLossInfo;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraAdLoadNative;
import com.velmera.media.VelmeraConfig;
import com.velmera.media.VelmeraError;
import com.velmera.media.nativeAd.VelmeraNativeAd;
import com.velmera.media.nativeAd.IVelmeraNativeMaterial;
import com.velmera.media.nativeOverseas.AdNativeAd;
import com.velmera.media.nativeOverseas.NativeVelmeraLoadListener;
import com.velmera.NativeAdLoadListener;
import com.velmera.sdk.VelmeraSdk;

import java.util.Map;

/**
 * Native ad loader. Each loadAd destroys the previous VelmeraNativeImpl and builds a new one.
 */
public class VelmeraNativeLoader {

    protected final String mAdUnitId;
    /**
     * Replaced on every loadAd and null until the first one, so notices sent before then are
     * dropped.
     */
    protected VelmeraAdLoadNative mAdLoad;
    protected NativeVelmeraLoadListener mVelmeraListener;
    protected final Context context;

    /**
     * Each holds the latest result of its kind; neither is cleared when a new load starts or
     * fails, so a getter may return an ad from an earlier load.
     */
    private VelmeraNativeAd nativeAd;
    private AdNativeAd adNativeAd;

    private final Bundle customExtra = new Bundle();

    private Map<String, Object> localExtra;


    public VelmeraNativeLoader(Context context, String unitId) {
        this(context, unitId, null);
    }

    public VelmeraNativeLoader(Context context, String unitId, final NativeVelmeraLoadListener velmeraListener) {
        mAdUnitId = unitId;
        this.context = context;
        // The listener may be null here and set later with setAdListener, because the load
        // callbacks read the field each time they run.
        setAdListener(velmeraListener);
    }

    public void setLocalExtra(Map<String, Object> localExtras) {
        this.localExtra = localExtras;
    }

    public void setAdMuted(boolean isMuted) {
        // Passed to the loader at the next loadAd.
        customExtra.putBoolean(VelmeraConfig.KEY.IS_MUTED, isMuted);
    }

    public void loadAd() {
        if (mAdLoad != null) {
            mAdLoad.destroy();
        }
        mAdLoad = new VelmeraNativeImpl(mAdUnitId,
                VelmeraSdk.getInstance(context).getVelmeraCore());
        mAdLoad.setCustomExtra(customExtra);
        mAdLoad.setLocalExtra(localExtra);
        mAdLoad.setAdListener(new NativeAdLoadListener() {
            @Override
            public void onAdLoad(IVelmeraNativeMaterial velmeraNativeAd, VelmeraAdInfo adInfo) {
                // A null material is ignored without telling the listener, so neither success nor
                // failure reaches the caller in that case.
                if (velmeraNativeAd != null) {
                    // Domestic material is cast to VelmeraNativeAd and reported to the listener.
                    // Overseas material is only wrapped and stored, to be read through
                    // getAdNativeAd.
                    if (!velmeraNativeAd.isOverSeas) {
                        nativeAd = (VelmeraNativeAd) velmeraNativeAd;
                        // mAdLoad is read when the callback runs, so the ad gets whichever loader
                        // the field holds at that moment.
                        nativeAd.setAdLoad(mAdLoad);
                        nativeAd.setAdInfo(adInfo);
                        if (mVelmeraListener != null) {
                            mVelmeraListener.onNativeAdLoaded(nativeAd);
                        }
                    } else {
                        adNativeAd = new AdNativeAd(mAdLoad, velmeraNativeAd, adInfo);
                    }
                }
            }

            @Override
            public void onAdLoadFail(String adUnitId, VelmeraError velmeraError) {
                // Failures reach the caller for both domestic and overseas requests, passing only
                // the error and not the unit id.
                if (mVelmeraListener != null) {
                    mVelmeraListener.onNativeAdLoadFail(velmeraError);
                }
            }
        });
        // Extras and listener are set first, so they are in place before the request starts.
        mAdLoad.loadAd();
    }

    public void setAdListener(NativeVelmeraLoadListener velmeraListener) {
        mVelmeraListener = velmeraListener;
    }

    public VelmeraNativeAd getNativeAd() {
        return nativeAd;
    }

    public AdNativeAd getAdNativeAd() {
        return adNativeAd;
    }


    public void winNotice(double price) {
        if (mAdLoad != null) {
            mAdLoad.winNotice(price);
        }
    }

    public void lossNotice(VelmeRaLossInfo lossInfo) {
        if (mAdLoad != null) {
            mAdLoad.lossNotice(lossInfo);
        }
    }

}
