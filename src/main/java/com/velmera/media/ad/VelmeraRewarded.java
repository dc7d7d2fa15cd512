/*
 * Exposes rewarded ads by wrapping a RewardedAdSlot, built on the SDK core for the given or
 * configured context, in BaseAdLoader; showAd delegates to it.
 */
package com.velmera.media.ad;

import android.content.Context;

import com.velmera.impl.BaseAdLoader;
import com.velmera.RewardedAdSlot;
import com.velmera.sdk.VelmeraSdk;
import com.velmera.sdk.VelmeraSdkConfiguration;

/**
 * 激励广告对外API类
 */
public class VelmeraRewarded extends BaseAdLoader {

	public VelmeraRewarded(String adUnitId) {
		// Uses the application from VelmeraSdkConfiguration.
		this(adUnitId, VelmeraSdkConfiguration.getApplication());

	}

	/**
	 * 激励广告构造函数
	 */
	public VelmeraRewarded(String adUnitId, Context context) {
		super(adUnitId, new RewardedAdSlot(adUnitId, VelmeraSdk.getInstance(context).getVelmeraCore()));
	}

	/**
	 * 显示广告
	 */
	public void showAd() {
		mAdLoad.showAd();
	}
}
