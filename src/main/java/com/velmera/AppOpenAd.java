/*
 * App-open ad that sets its show and request timeouts at construction, then shows itself,
 * optionally inside a given container. Loading and showing come from AbstractAdImpl, which uses
 * the AdAppOpenWrapper returned here.
 */
package com.velmera;

import android.view.ViewGroup;

import com.velmera.core.VelmeraConfig;
import com.velmera.core.wrapper.AdAppOpenWrapper;
import com.velmera.core.wrapper.AdWrapper;
import com.velmera.impl.AbstractAdImpl;
import com.velmera.media.VelmeraAdFormat;
import com.velmera.media.adapter.VelmeraAppOpenAdapter;
import com.velmera.sdk.VelmeraSdkCore;

import java.lang.ref.WeakReference;

public class AppOpenAd extends AbstractAdImpl<VelmeraAppOpenAdapter> {

    public AppOpenAd(String adUnitId,
                     VelmeraSdkCore sdkCore, Integer showTimeout) {
        super(adUnitId, sdkCore, VelmeraAdFormat.APPOPEN);
        //超时时间，默认5000
        this.adRequest.timeout = (showTimeout == null) ? 5000 : showTimeout;
        // A configured value outside int range makes toIntExact throw; the exception is printed
        // and requestTimeout keeps its existing value.
        try {
            //展示时间
            this.adRequest.requestTimeout = Math.toIntExact(
                    VelmeraConfig.getSplashTimeout(adUnitId)
            );
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

    public void showIn(ViewGroup viewGroup) {
        // A null container leaves any earlier container in place. The weak reference keeps the
        // view from being held after it is gone.
        if (viewGroup != null) {
            this.adRequest.containerRef = new WeakReference<>(viewGroup);
        }
        showAd();
    }

    @Override
    public AdWrapper<VelmeraAppOpenAdapter, ViewAdHolder> createAdWrapper() {
        return new AdAppOpenWrapper(adFormat);
    }

}
