/*
 * Each load creates a VelmeraNativeLoader with an anonymous listener. On success that listener
 * stores the ad and signals onLimoAdLoad, which carries no ad, so callers fetch it through
 * getNativeAd. isAdReady and getNativeAd ask the loader, while destroy uses the stored field and
 * then drops the loader.
 */
package com.velmera.media.old.ad.unified;

import android.content.Context;

import com.velmera.media.VelmeraError;
import com.velmera.media.ad.VelmeraNativeLoader;
import com.velmera.media.nativeAd.VelmeraNativeAd;
import com.velmera.media.nativeOverseas.NativeVelmeraLoadListener;
import com.velmera.media.old.common.LIMOError;
import com.velmera.media.old.config.LIMORequestParameters;

/**
 * Loads a native ad through VelmeraNativeLoader and reports success or failure to the LIMO listener.
 */
public class LIMOUnifiedNativeAd {


    private final Context context;

    private final LIMORequestParameters parameters;

    private final LIMOUnifiedNativeLoadEventListener listener;

    private VelmeraNativeLoader nativeLoader;
    /**
     * This is set only by the success callback and is read only by destroy.
     */
    private VelmeraNativeAd nativeAd;

    public LIMOUnifiedNativeAd(Context context, LIMORequestParameters parameters, LIMOUnifiedNativeLoadEventListener listener) {
        this.context = context;
        this.parameters = parameters;
        this.listener = listener;
    }

    private LIMOError convertError(VelmeraError error) {
        String code = "0";
        String message = "";
        if (error != null) {
            code = String.valueOf(error.getCode());
            message = error.getMessage();
        }
        return new LIMOError(code, message);
    }

    public void loadAd() {
        // A missing parameter object or space id is reported immediately as code "-1", and no
        // loader is created.
        if (parameters == null || parameters.getSpaceId() == null) {
            if (listener != null) {
                listener.onLimoAdFailed(new LIMOError("-1", "Parameters or spaceId is null"));
            }
            return;
        }

        String spaceId = parameters.getSpaceId();

        nativeLoader = new VelmeraNativeLoader(context, spaceId, new NativeVelmeraLoadListener() {
            @Override
            public void onNativeAdLoaded(VelmeraNativeAd nativeAd) {
                // The qualified this is required because the callback parameter shadows this
                // field.
                LIMOUnifiedNativeAd.this.nativeAd = nativeAd;
                if(listener != null){
                    listener.onLimoAdLoad();
                }
            }

            @Override
            public void onNativeAdLoadFail(VelmeraError error) {
                if(listener != null){
                    LIMOError limoError = convertError(error);
                    listener.onLimoAdFailed(limoError);
                }
            }
        });

        nativeLoader.loadAd();
    }

    public boolean isAdReady(){
        // Before any load or after destroy there is no loader, so this returns false. It is also
        // false while the loader has no ad or the ad is not ready.
        if(nativeLoader == null){
            return false;
        }
        VelmeraNativeAd nativeAd = nativeLoader.getNativeAd();
        return nativeAd != null && nativeAd.isReady();
    }

    public VelmeraNativeAd getNativeAd(){
        // The ad is read from the loader rather than from the stored field, and the result is null
        // before a load or after destroy.
        if(nativeLoader == null){
            return null;
        }
        return nativeLoader.getNativeAd();
    }



    public void destroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        // Dropping the loader makes isAdReady false and getNativeAd null from then on.
        nativeLoader = null;
    }
}
