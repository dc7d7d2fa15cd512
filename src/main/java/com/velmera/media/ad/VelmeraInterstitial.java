/*
 * Exposes interstitial ads by wrapping an InterstitialAdLoader, built on the SDK core for the
 * given or configured context, in BaseAdLoader; showAd delegates to it.
 */
package com.velmera.media.ad;

import android.content.Context;

import com.velmera.impl.BaseAdLoader;
import com.velmera.InterstitialAdLoader;
import com.velmera.sdk.VelmeraSdk;
import com.velmera.sdk.VelmeraSdkConfiguration;

/**
 * 插屏广告对外API类
 */
@SuppressWarnings("UnusedDeclaration")
public class VelmeraInterstitial extends BaseAdLoader {
	public VelmeraInterstitial(String adUnitId) {
		// Falls back to the application from VelmeraSdkConfiguration.
		this(adUnitId, VelmeraSdkConfiguration.getApplication());
	}

	/**
	 * 插屏广告构造函数
	 */
	public VelmeraInterstitial(String adUnitId, Context context) {
		super(adUnitId, new InterstitialAdLoader(adUnitId, VelmeraSdk.getInstance(context).getVelmeraCore()));
	}

	/**
	 * 显示广告
	 */
	public void showAd() {
		mAdLoad.showAd();
	}

}
