/*
 * Holds the content of one overseas native ad. The text, images, views, aspect ratio, star rating
 * and optional render ViewGroup are fixed at construction from a Builder. Only the event listener
 * and the binding can change afterwards. AdNativeAd replaces the event listener with its own
 * forwarding listener, prepare needs the binding to map these fields onto views, and
 * AdNativeAdView wraps the ad view in the render ViewGroup when one is set.
 */
package com.velmera.media.nativeOverseas;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.velmera.media.nativeAd.IVelmeraNativeMaterial;

public class AdNativeMaterial extends IVelmeraNativeMaterial {

    /**
     * Star ratings below this value are dropped when the material is built.
     */
    private final static float MINIMUM_STARS_TO_RENDER = 3f;
    private final String title;
    private final String advertiser;
    private final String body;
    private final String callToAction;
    private final NativeAdImage icon;
    private final View iconView;
    private final View optionsView;
    private final View mediaView;
    private final NativeAdImage mainImage;
    /**
     * Stays 0 when the builder never set it, because that is the float field default.
     */
    private final float mediaContentAspectRatio;
    private final Double starRating;
    /**
     * Optional wrapper that AdNativeAdView.renderView places around the ad view. When it is null,
     * the ad view is added directly.
     */
    private final ViewGroup renderView;

    /**
     * Overwritten by the AdNativeAd constructor with a listener that forwards to the app.
     */
    private AdNativeEventListener eventListener;

    /**
     * When this is null, AdNativeAd.prepare neither attaches the view nor binds anything.
     */
    private AdNativeBinding nativeBinding;

    public AdNativeMaterial(Builder builder) {
        title = builder.title;
        advertiser = builder.advertiser;
        body = builder.body;
        callToAction = builder.callToAction;
        icon = builder.icon;
        iconView = builder.iconView;
        optionsView = builder.optionsView;
        mediaView = builder.mediaView;
        mainImage = builder.mainImage;
        renderView = builder.renderView;
        mediaContentAspectRatio = builder.mediaContentAspectRatio;
        // Keeps the rating only when it is non-null and at least 3. For example, 4.5 and 3.0 are
        // kept, while 2.9 and null both become null.
        starRating = builder.starRating != null && builder.starRating >= MINIMUM_STARS_TO_RENDER ? builder.starRating : null;
    }

    /**
     * Read by AdNativeAdView.renderView to decide whether to wrap the ad view.
     */
    public ViewGroup getRenderView() {
        return renderView;
    }

    /**
     * Returns the native ad's headline.
     */
    public final String getTitle() {
        return title;
    }

    /**
     * 广告主
     */
    public final String getAdvertiser() {
        return advertiser;
    }

    /**
     * Returns the body text of the native ad.
     */
    public final String getBody() {
        return body;
    }

    /**
     * Returns the native ad's primary call-to-action.
     */
    public final String getCallToAction() {
        return callToAction;
    }

    /**
     * Returns the native ad's icon.
     */
    public final NativeAdImage getIcon() {
        return icon;
    }

    /**
     * Returns iconView
     */
    public final View getIconView() {
        return iconView;
    }

    public final View getOptionsView() {
        return optionsView;
    }

    /**
     * 视频
     */
    public final View getMediaView() {
        return mediaView;
    }

    /**
     * 视频封面
     */
    public final NativeAdImage getMainImage() {
        return mainImage;
    }

    /**
     * Returns the asset media aspect ratio
     */
    public final float getMediaContentAspectRatio() {
        return mediaContentAspectRatio;
    }

    /**
     * Returns the native ad's star rating
     */
    public final Double getStarRating() {
        return starRating;
    }

    public AdNativeEventListener getEventListener() {
        return eventListener;
    }

    public void setEventListener(AdNativeEventListener eventListener) {
        this.eventListener = eventListener;
    }


    public AdNativeBinding getNativeBinding() {
        return nativeBinding;
    }

    public void setNativeBinding(AdNativeBinding velmeraNativeBinding) {
        this.nativeBinding = velmeraNativeBinding;
    }


    /**
     * Each constructor sets one source, so an image carries either a drawable or a uri and the
     * other getter returns null.
     */
    public static class NativeAdImage {

        private Drawable drawable;
        private Uri uri;

        public NativeAdImage(Drawable drawable) {
            this.drawable = drawable;
        }

        public NativeAdImage(Uri uri) {
            this.uri = uri;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public Uri getUri() {
            return uri;
        }
    }

    /**
     * Every field is optional. Each build call creates a new material from the current values, so
     * a builder can produce several materials, and the views in them are shared references rather
     * than copies.
     */
    public static class Builder {

        private String title;
        private String advertiser;
        private String body;
        private String callToAction;
        private NativeAdImage icon;
        private View iconView;
        private View optionsView;
        private View mediaView;
        private NativeAdImage mainImage;
        private float mediaContentAspectRatio;
        private Double starRating;
        private ViewGroup renderView;

        public Builder setRenderView(ViewGroup renderView) {
            this.renderView = renderView;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setAdvertiser(String advertiser) {
            this.advertiser = advertiser;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setCallToAction(String callToAction) {
            this.callToAction = callToAction;
            return this;
        }

        public Builder setIcon(NativeAdImage icon) {
            this.icon = icon;
            return this;
        }

        public Builder setIconView(View iconView) {
            this.iconView = iconView;
            return this;
        }

        public Builder setOptionsView(View optionsView) {
            this.optionsView = optionsView;
            return this;
        }

        public Builder setMediaView(View mediaView) {
            this.mediaView = mediaView;
            return this;
        }

        public Builder setMainImage(NativeAdImage mainImage) {
            this.mainImage = mainImage;
            return this;
        }

        /**
         * No range check happens here, so any float, including 0 or a negative value, is stored as
         * given.
         */
        public Builder setMediaContentAspectRatio(float mediaContentAspectRatio) {
            this.mediaContentAspectRatio = mediaContentAspectRatio;
            return this;
        }

        /**
         * The value is stored unfiltered here. The minimum-star filter is applied in the
         * material's constructor.
         */
        public Builder setStarRating(Double starRating) {
            this.starRating = starRating;
            return this;
        }

        /**
         * Unset fields reach the material as null, or as 0 for the aspect ratio.
         */
        public AdNativeMaterial build() {
            return new AdNativeMaterial(this);
        }

    }

}
