/*
 * Wraps an AppOpenAd built on the SDK core in BaseAdLoader's shared handling and forwards show
 * requests to it.
 */
package com.velmera.media.ad;

import android.view.ViewGroup;

import com.velmera.AppOpenAd;
import com.velmera.impl.BaseAdLoader;
import com.velmera.sdk.VelmeraSdk;
import com.velmera.sdk.VelmeraSdkConfiguration;

public class VelmeraAppOpen extends BaseAdLoader {

	public VelmeraAppOpen(String adUnitId) {
		this(adUnitId, null);
	}

	public VelmeraAppOpen(String adUnitId, Integer orientation) {
		super(adUnitId, new AppOpenAd(adUnitId,
				VelmeraSdk.getInstance(VelmeraSdkConfiguration
						.getApplication()).getVelmeraCore(), orientation));
	}

	public void showAd() {
		showAd(null);
	}

	/**
	 * The cast holds because the constructor passes an AppOpenAd to super; showAd() passes a null
	 * container.
	 */
	public void showAd(ViewGroup container) {
		((AppOpenAd) mAdLoad).showIn(container);
	}

	@Override
	public void destroy() {
		super.destroy();
	}
}
