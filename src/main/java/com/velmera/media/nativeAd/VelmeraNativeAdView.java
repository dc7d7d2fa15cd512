/*
 * A FrameLayout that hosts a native ad's layout and holds references to its role views (title,
 * description, icon, call to action, images, logo and others) for a binding to use. It keeps a
 * two-way link with one VelmeraNativeAd: attachNativeAd sets the link, and clear asks the ad to
 * release itself and then drops it. getAdContainer decides once which view counts as the ad
 * content, and VelmeraNativeAd.registerViews relies on that when it wraps the content.
 */
package com.velmera.media.nativeAd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.sdk.VelmeraSdkConfiguration;
import com.velmera.utils.VelmeraReportUtils;
import com.velmera.utils.ViewUtils;

public class VelmeraNativeAdView extends FrameLayout {
    private static final String TAG = "VelmeraNativeAdView";


    /**
     * 标题
     */
    private View titleView;

    /**
     * 描述
     */
    private View descView;

    /**
     * 图标
     */
    private View adIconView;

    /**
     * 行动点
     */
    private View ctaView;

    /**
     * 多个图集合
     */
    private View mutiImageView;
    /**
     * 主图
     */
    private View mainImageView;

    private View logoView;

    private View adFromView;

    private View domainView;

    private View warningView;

    /**
     * Cached by getAdContainer on its first call and never reset in this class, so later changes
     * to the children don't change which view is returned.
     */
    private View adContainer;


    /**
     * Package-private; set by attachNativeAd and nulled by clear.
     */
    VelmeraNativeAd mVelmeraNativeAd;

    public VelmeraNativeAdView(Context context) {
        super(context);
    }

    public VelmeraNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VelmeraNativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VelmeraNativeAd getNativeAd() {
        return mVelmeraNativeAd;
    }

    public VelmeraAdInfo getAdInfo() {
        if (mVelmeraNativeAd != null) {
            return mVelmeraNativeAd.getVelmeraAdInfo();
        } else {
            return null;
        }
    }

    /**
     * With exactly one child, that child becomes the content; for example, a layout whose single
     * child is a LinearLayout returns that LinearLayout. With zero children or more than one, a
     * new FrameLayout is created and passed to ViewUtils.transferAllChildren along with this view.
     * With zero children the new FrameLayout starts out empty.
     */
    public View getAdContainer() {
        if (adContainer == null) {
            if (getChildCount() == 1) {
                adContainer = getChildAt(0);
            } else {
                adContainer = new FrameLayout(getContext());
                ViewUtils.transferAllChildren(this, (FrameLayout) adContainer);
            }
        }
        return adContainer;
    }

    /**
     * Synchronized with clear so that attaching and clearing don't interleave; an ad attached
     * earlier is replaced without being cleared.
     */
    public synchronized void attachNativeAd(VelmeraNativeAd nativeAd) {
        mVelmeraNativeAd = nativeAd;
        nativeAd.setNativeView(this);
    }

    /**
     * Errors from the ad's own clear are logged and reported as adapter error 2011 instead of
     * being thrown, and the link is dropped in either case.
     */
    public synchronized void clear() {
        if (mVelmeraNativeAd != null) {
            try {
                mVelmeraNativeAd.clear(this);
            } catch (Throwable e) {
                VelmeraSdkConfiguration.Instance.logger.eLog(TAG, "clear: " + e.getMessage());
                VelmeraReportUtils.adError(new VelmeraAdapterError(2011, e.getMessage()), e);
            }
            mVelmeraNativeAd = null;
        }
    }

    /**
     * The role-view setters and getters only store and return references; nothing here adds these
     * views to the layout or checks that they are inside it.
     */
    public View getTitleView() {
        return titleView;
    }

    public void setTitleView(View titleView) {
        this.titleView = titleView;
    }

    public View getDescView() {
        return descView;
    }

    public void setDescView(View descView) {
        this.descView = descView;
    }

    public View getAdIconView() {
        return adIconView;
    }

    public void setAdIconView(View adIconView) {
        this.adIconView = adIconView;
    }

    public View getCtaView() {
        return ctaView;
    }

    public void setCtaView(View ctaView) {
        this.ctaView = ctaView;
    }

    public View getMutiImageView() {
        return mutiImageView;
    }

    public void setMutiImageView(View mutiImageView) {
        this.mutiImageView = mutiImageView;
    }

    public View getMainImageView() {
        return mainImageView;
    }

    public void setMainImageView(View mainImageView) {
        this.mainImageView = mainImageView;
    }

    public View getLogoView() {
        return logoView;
    }

    public void setLogoView(View logoView) {
        this.logoView = logoView;
    }

    public View getAdFromView() {
        return adFromView;
    }

    public void setAdFromView(View adFromView) {
        this.adFromView = adFromView;
    }

    public View getDomainView() {
        return domainView;
    }

    public void setDomainView(View domainView) {
        this.domainView = domainView;
    }

    public View getWarningView() {
        return warningView;
    }

    public void setWarningView(View warningView) {
        this.warningView = warningView;
    }
}
