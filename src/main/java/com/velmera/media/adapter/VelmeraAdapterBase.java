/*
 * Common base for adapters. It provides logging under the runtime subclass's simple name, the
 * application context, Bundle key names and default answers about which thread to load, show and
 * destroy ads on. It also has a bidding result hook that only logs.
 */
package com.velmera.media.adapter;

import android.content.Context;

import com.velmera.media.VelmeRaLossInfo;
import com.velmera.media.VelmeraAdFormat;
import com.velmera.media.Logger;
import com.velmera.sdk.VelmeraSdkConfiguration;

public abstract class VelmeraAdapterBase
{
    /**
     * Key names for the extra-info Bundles passed to adapter listeners.
     */
    public static final String BUNDLE_MATERIAL = "material";
    public static final String BUNDLE_CURRENCY = "currency";
    public static final String BUNDLE_REVENUE = "revenue";
    public static final String BUNDLE_NETWORK_NAME = "network_name";
    public static final String BUNDLE_NETWORK_ID = "network_id";
    public static final String BUNDLE_IS_ADX = "network_is_adx";
    public String TAG;
    /** 日志 */
    protected final Logger mLogger;

    public VelmeraAdapterBase(Logger logger)
    {
        this.mLogger = logger;
        this.TAG = getClass().getSimpleName();
    }

    public void log(final String text)
    {
        mLogger.iLog(TAG, text);
    }

    public Context getApplicationContext()
    {
        return VelmeraSdkConfiguration.getApplication();
    }

    /**
     * Loading defaults to off the UI thread for every format, while showing and destroying default
     * to on it; subclasses override these per format.
     */
    public Boolean shouldLoadAdsOnUiThread(VelmeraAdFormat adFormat)
    {
        return Boolean.FALSE;
    }

    /**
     * 是否应在 UI 线程上展示广告？
     *
     * @return A {@link Boolean}. 默认为 {@code true}.
     */
    public Boolean shouldShowAdsOnUiThread(VelmeraAdFormat adFormat)
    {
        return Boolean.TRUE;
    }

    /**
     * 是否应在 UI 线程上销毁广告？ 默认为 {@code true}.
     *
     * @return 一个 {@link Boolean}.
     */
    public Boolean shouldDestroyOnUiThread()
    {
        return Boolean.TRUE;
    }

    public void onBidingCallback(boolean isWin, VelmeRaLossInfo info)
    {
        // When info is null the logged price falls back to 0.00; otherwise it is info.winPrice,
        // whether or not the bid won.
        log("onBidingCallback: "+isWin+" ; price: "+ (info!=null?info.winPrice : 0.00));
    }
}
