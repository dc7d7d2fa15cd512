/*
 * Holds the parameters of one app-open ad request. The caller passes the unit id, container view,
 * two timeouts, both extras and ad info into the constructor, and the getters hand them back
 * unchanged. Format is fixed to APPOPEN and the request is never bidding. Preload follows a global
 * flag that is read at call time.
 */
package com.velmera.impl.params;

import android.os.Bundle;
import android.view.ViewGroup;

import com.velmera.core.VelmeraConfig;
import com.velmera.media.VelmeraAdFormat;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.adapter.params.VelmeraAppOpenPlatformParams;

import java.util.Map;

public class VelmeraAppOpenPlatformParamsImpl extends VelmeraPlatformParamsImpl implements VelmeraAppOpenPlatformParams {

    private final String adUnitId;
    private final ViewGroup appOpenViewGroup;

    private final int timeOut;
    private final int requestTimeout;
    private final Map<String, Object> localExtra;
    private final VelmeraAdInfo adInfo;


    private final Bundle customExtra;

    /**
     * Here customExtra comes before adInfo in the argument list; each value is stored as given,
     * with no null checks.
     */
    public VelmeraAppOpenPlatformParamsImpl(String adUnitId, ViewGroup appOpenViewGroup, int timeOut, int requestTimeout, Map<String, Object> localExtra, Bundle customExtra, VelmeraAdInfo adInfo) {
        this.adUnitId = adUnitId;
        this.appOpenViewGroup = appOpenViewGroup;
        this.timeOut = timeOut;
        this.requestTimeout = requestTimeout;
        this.localExtra = localExtra;
        this.adInfo = adInfo;
        this.customExtra = customExtra;
    }

    @Override
    public ViewGroup getAppOpenViewGroup() {
        return appOpenViewGroup;
    }

    @Override
    public Map<String, Object> getLocalExtraParameters() {
        // Overrides the base class null with the map passed in, which may itself be null.
        return localExtra;
    }

    @Override
    public Bundle getCustomExtraParameters() {
        return customExtra;
    }

    @Override
    public VelmeraAdFormat velmeraAdFormat() {
        return VelmeraAdFormat.APPOPEN;
    }

    @Override
    public boolean isBiddingAd() {
        return false;
    }

    @Override
    public String adUnitId() {
        return adUnitId;
    }

    @Override
    public String placementId() {
        return "";
    }

    @Override
    public VelmeraAdInfo getAdInfo() {
        return adInfo;
    }

    @Override
    public int getTimeOut() {
        return timeOut;
    }

    @Override
    public int getRequestTimeout() {
        return requestTimeout;
    }

    @Override
    public boolean isPreload() {
        // Read from the static VelmeraConfig.thirdPreloadEnabled on each call, so changing that
        // flag changes the answer for objects already built.
        return VelmeraConfig.thirdPreloadEnabled;
    }
}
