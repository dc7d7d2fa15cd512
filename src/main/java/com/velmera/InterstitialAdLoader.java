/*
 * Interstitial ad loader: it fixes the format to INTERSTITIAL and supplies the base implementation
 * with an InterstitialWrapper built for that format.
 */
package com.velmera;

import com.velmera.core.wrapper.AdWrapper;
import com.velmera.core.wrapper.InterstitialWrapper;
import com.velmera.impl.AbstractAdImpl;
import com.velmera.media.VelmeraAdFormat;
import com.velmera.media.adapter.VelmeraInterstitialAdapter;
import com.velmera.sdk.VelmeraSdkCore;

public class InterstitialAdLoader extends AbstractAdImpl<VelmeraInterstitialAdapter> {

    public InterstitialAdLoader(String unitId, VelmeraSdkCore sdkCore){
        super(unitId, sdkCore, VelmeraAdFormat.INTERSTITIAL);
    }

    @Override
    public AdWrapper<VelmeraInterstitialAdapter, ViewAdHolder> createAdWrapper() {
        return new InterstitialWrapper(adFormat);
    }
}
