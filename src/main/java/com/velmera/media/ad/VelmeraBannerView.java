/*
 * Setters gather a unit id, a size and mute bundle and local extras, and loadAd hands them to a
 * fresh inner VelmeraBanner. Its listener records the ad info and material, resets loadingState
 * and relays each event to the caller's VelmeraBannerListener. Showing is retried from the load
 * callback and from the attach, visibility and window-focus hooks, so the material appears
 * whichever of these happens last. destroy tears down the controller, drops the child views and
 * removes this view from its parent.
 */
package com.velmera.media.ad;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velmera.BannerAdListener;
import com.velmera.impl.ad.BannerAdImpl;
import com.velmera.media.VelmeRaLossInfo;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.VelmeraBannerListener;
import com.velmera.media.VelmeraConfig;
import com.velmera.media.VelmeraError;
import com.velmera.media.bannerAd.VelmeraBannerMaterial;
import com.velmera.media.nativeAd.VelmeraAppDownLoadListener;
import com.velmera.sdk.VelmeraSdk;
import com.velmera.sdk.VelmeraSdkConfiguration;
import com.velmera.utils.VelmeraUtils;
import com.velmera.utils.ViewUtils;

import java.util.Map;

/**
 * Banner container. It loads through an inner VelmeraBanner and attaches the loaded material's view
 * only while attached to a window and visible.
 */
public class VelmeraBannerView extends FrameLayout {

	/**
	 * Created anew on each accepted loadAd and set to null by destroy; win and loss notices are
	 * dropped while it is null.
	 */
	private VelmeraBanner controller;

	private String unitId;
	private final Bundle customExtra = new Bundle();
	private Map<String, Object> extra;
	private VelmeraBannerListener bannerListener;
	/**
	 * -1 means idle and 1 means a load is pending; loadAd only proceeds from -1, and both load
	 * callbacks and destroy reset it to -1.
	 */
	private int loadingState = -1;
	boolean mIsRefresh = false;
	/**
	 * Tracked from the attach and detach hooks because controlShow must not add the material's
	 * view while detached.
	 */
	private boolean attachedToWindow;
	/**
	 * The last loaded material, kept after loading so later visibility or focus changes can still
	 * show it.
	 */
	private VelmeraBannerMaterial velmeraBannerMaterial;
	/**
	 * Kept here as well as pushed to the material, so a listener set before the load still reaches
	 * the material in controlShow.
	 */
	private VelmeraAppDownLoadListener appDownLoadListener;
	private VelmeraAdInfo adInfo;

	public VelmeraBannerView(Context context) {
		this(context, null);
	}

	public VelmeraBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void controlShow() {
		try {
			// A hidden or detached view defers showing until a later hook calls this method again.
			if (attachedToWindow && getVisibility() == View.VISIBLE) {
				VelmeraBannerMaterial material = this.velmeraBannerMaterial;
				if (material != null) {
					material.setAppDownLoadListener(appDownLoadListener);
					// The show callback fires on every call that passes the checks, including
					// repeated visibility or focus events, not only the first.
					if (this.velmeraBannerMaterial.getViewShowCallback() != null) {
						this.velmeraBannerMaterial.getViewShowCallback()
								.onViewShow();
					}
					// Comparing with the first child stops repeated calls from re-adding the same
					// view, while a new material replaces whatever was there; with no children
					// getChildAt(0) returns null, so the first material is added.
					if (getChildAt(0) != this.velmeraBannerMaterial.getView()) {
						removeAllViews();
						addView(this.velmeraBannerMaterial.getView(),
								new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.MATCH_PARENT));
					}
				}
			}
		} catch (Exception e) {
			// An exception while showing is printed and swallowed instead of propagating out of
			// the lifecycle hooks.
			System.err.println(e.getMessage());
		}
	}

	public void setAdMuted(boolean isMuted) {
		// Stored in the bundle that loadAd passes to the controller, so it belongs before loadAd.
		customExtra.putBoolean(VelmeraConfig.KEY.IS_MUTED, isMuted);
	}

	public void winNotice(double price) {

		// Before loadAd or after destroy there is no controller, and the notice does nothing.
		if (controller != null) {
			controller.winNotice(price);
		}
	}

	public void lossNotice(VelmeRaLossInfo lossInfo) {

		if (controller != null) {
			controller.lossNotice(lossInfo);
		}
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public void setLocalExtra(Map<String, Object> localExtra) {
		// Held by reference and handed to the controller only when loadAd runs.
		this.extra = localExtra;
	}

	/**
	 * Both the width and the height go into the bundle passed to the controller at loadAd.
	 */
	public void setAdSize(int width, int height) {
		customExtra.putInt(VelmeraConfig.KEY.AD_WIDTH, width);
		customExtra.putInt(VelmeraConfig.KEY.AD_HEIGHT, height);
	}

	public void setBannerAdListener(VelmeraBannerListener bannerAdListener) {
		this.bannerListener = bannerAdListener;
	}

	public void setAdDownLoadListener(VelmeraAppDownLoadListener loadListener) {
		this.appDownLoadListener = loadListener;
		// Also applied to an already loaded material, so the new listener takes effect without
		// reloading.
		if (velmeraBannerMaterial != null) {
			velmeraBannerMaterial.setAppDownLoadListener(loadListener);
		}
	}

	/**
	 * 加载广告
	 */
	public void loadAd() {
		// A call while a load is pending is ignored; for example, two calls in a row create one
		// controller and one request.
		if (loadingState == -1) {
			loadingState = 1;
			controller = new VelmeraBanner(unitId, customExtra);
			// Extras and listener are set before the request starts below.
			controller.setLocalExtra(extra);
			controller.setAdListener(new BannerAdListener() {
				@Override
				public void onBannerLoad(VelmeraBannerMaterial velmeraBannerMaterial, VelmeraAdInfo adInfo) {
					// The caller's listener is told before the material is stored and shown, so
					// the new view is not yet attached inside onBannerLoad.
					VelmeraBannerView.this.adInfo = adInfo;
					loadingState = -1;
					if (bannerListener != null) {
						bannerListener.onBannerLoad(adInfo);
					}
					VelmeraBannerView.this.velmeraBannerMaterial = velmeraBannerMaterial;
					controlShow();
				}

				@Override
				public void onBannerFail(final String adUnitId, final VelmeraError velmeraError) {
					loadingState = -1;
					if (bannerListener != null) {
						bannerListener.onBannerFail(adUnitId, velmeraError);
					}
				}

				@Override
				public void onBannerClicked(VelmeraAdInfo adInfo) {
					if (bannerListener != null) {
						bannerListener.onBannerClicked(adInfo);
					}
				}

				// Collapse maps to the caller's close event and expansion to its show event, so
				// onBannerShow may arrive both on expand and on show.
				@Override
				public void onAdViewAdCollapsed(VelmeraAdInfo adInfo) {
					if (bannerListener != null) {
						bannerListener.onBannerClose(adInfo);
					}
				}

				@Override
				public void onAdViewAdExpanded(VelmeraAdInfo adInfo) {
					if (bannerListener != null) {
						bannerListener.onBannerShow(adInfo);
					}
				}

				@Override
				public void onAdViewAdShow(VelmeraAdInfo adInfo) {
					if (bannerListener != null) {
						bannerListener.onBannerShow(adInfo);
					}
				}
			});
			controller.loadAd();
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		attachedToWindow = true;
		// Below API 23 (M) showing is attempted right at attach; from M on it is left to the
		// visibility and focus hooks.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && getVisibility() == View.VISIBLE) {
			controlShow();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attachedToWindow = false;
	}

	@Override
	public void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Only a change to VISIBLE triggers showing; hiding leaves the current child in place.
		if (visibility == View.VISIBLE) {
			controlShow();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Regaining window focus gives another chance to show the stored material.
		if (hasWindowFocus) {
			controlShow();
		}
	}

	/**
	 * 释放资源
	 */
	public void destroy() {
		// Resetting the state lets a later loadAd run again and build a new controller.
		loadingState = -1;
		if (controller != null) {
			controller.destroy();
		}
		controller = null;
		if (velmeraBannerMaterial != null) {
			// Clearing the listener stops the material from calling into the caller's download
			// listener after destroy.
			velmeraBannerMaterial.setAppDownLoadListener(null);
		}
		removeAllViews();
		// Also detaches this view from its parent, so the caller need not remove it.
		ViewUtils.removeFromParent(this);
		this.velmeraBannerMaterial = null;
	}

	/**
	 * An inner class so it can read the outer unitId when reporting a failure; it wraps a
	 * BannerAdImpl that is null for an invalid unit id, and each method checks for that.
	 */
	@SuppressWarnings("UnusedDeclaration")
	public class VelmeraBanner {

		protected final BannerAdImpl mAdLoad;

		protected String mAdUnitId;
		protected BannerAdListener mVelmeraListener;


		public VelmeraBanner(final String adUnitId, final Bundle customExtra) {
			this(adUnitId, VelmeraSdkConfiguration.getApplication(), customExtra);
		}

		public VelmeraBanner(final String adUnitId, final Context context, final Bundle customExtra) {
			mAdUnitId = adUnitId;
			// With an id that fails isValidString no BannerAdImpl is made, and loadAd then reports
			// BAD_REQUEST instead of loading.
			if (VelmeraUtils.isValidString(adUnitId)) {
				final BannerAdImpl adLoad = new BannerAdImpl(adUnitId, VelmeraSdk.getInstance(context).getVelmeraCore());
				mAdLoad = adLoad;
				adLoad.setServerExtra(customExtra);
			} else {
				mAdLoad = null;
			}
		}

		/**
		 * 加载广告
		 */
		public void loadAd() {
			// The failure goes through the listener given to setAdListener, so it reaches the
			// caller only if that ran first, as the outer loadAd ensures.
			if (mAdLoad == null) {
				if (mVelmeraListener != null) {
					mVelmeraListener.onBannerFail(unitId, VelmeraAdapterError.BAD_REQUEST);
				}
				return;
			}

			mAdLoad.load();
		}

		public boolean isReady() {
			// Without an implementation the banner is never ready.
			if (mAdLoad != null) {
				return mAdLoad.isReady();
			} else {
				return false;
			}
		}

		/**
		 * 释放资源
		 */
		public void destroy() {
			if (mAdLoad != null) {
				mAdLoad.destroy();
			}
		}

		/**
		 * 设置加载广告监听器
		 */
		public void setAdListener(BannerAdListener adListener) {
			// Kept locally too, so loadAd can report BAD_REQUEST even when there is no
			// BannerAdImpl to register with.
			mVelmeraListener = adListener;
			if (mAdLoad != null) {
				mAdLoad.setListener(adListener);
			}
		}

		public void setLocalExtra(Map<String, Object> localExtras) {
			if (mAdLoad != null) {
				mAdLoad.setLocalExtra(localExtras);
			}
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

}
