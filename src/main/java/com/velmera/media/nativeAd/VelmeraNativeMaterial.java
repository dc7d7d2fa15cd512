/*
 * Holds the content and listeners of one domestic native ad. Content fields are filled only
 * through the nested Builder. The Builder writes straight into a single instance and hands that
 * same object back from build. After building, callers attach event, download, video, dislike and
 * download-confirm listeners through the public setters, and they read everything back through the
 * getters. The constructor marks every instance as not overseas, which separates it from the
 * overseas material type that shares the same base class.
 */
package com.velmera.media.nativeAd;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.velmera.media.AdMaterialType;

import java.util.ArrayList;
import java.util.List;

public class VelmeraNativeMaterial extends IVelmeraNativeMaterial {
    protected String title;
    protected String descriptionText;
    protected View iconView;
    protected String iconImgUrl;
    protected View mediaView;
    protected String callToAction;
    protected List<String> imageUrlList;
    protected String mainImageUrl;
    protected View logoView;
    protected String adChoiceIconUrl;
    protected Bitmap adLogoBitmap;
    protected String adFrom;
    protected String domain;
    protected String warning;
    protected AdMaterialType adMaterialType;
    protected boolean isDownload;
    protected VelmeraNativeBinding nativeBinding;
    protected VelmeraNativeAppInfo nativeAppInfo;
    protected VelmeraVideoControl videoControl;
    protected VelmeraCustomVideo customVideo;
    protected VelmeraNativeEventListener eventListener;
    protected VelmeraAppDownLoadListener downLoadListener;
    protected VelmeraNativeVideoListener videoListener;
    protected VelmeraNativeDislikeListener dislikeListener;
    protected VelmeraCustomDownloadConfirmListener customDownloadConfirmListener;

    /**
     * Set through Builder.setAdContainerView. It stays null when the builder never set it.
     */
    protected ViewGroup adContainerView;

    /**
     * The base class starts isOverSeas at true, so this flips it. Any instance created through
     * this constructor, including the VelmeraNativeAd that the Builder makes, starts out reporting
     * false.
     */
    public VelmeraNativeMaterial() {
        isOverSeas = false;
    }

    public AdMaterialType getAdMaterialType() {
        return adMaterialType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public View getIconView() {
        return iconView;
    }

    public String getIconImgUrl() {
        return iconImgUrl;
    }

    public View getMediaView() {
        return mediaView;
    }

    public String getCallToAction() {
        return callToAction;
    }

    /**
     * Returns the stored list reference itself, so changes a caller makes to it show up in the
     * material. It is null when neither setImageUrlList nor addImageUrl was called.
     */
    public List<String> getImageUrlList() {
        return imageUrlList;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public View getLogoView() {
        return logoView;
    }

    public String getAdChoiceIconUrl() {
        return adChoiceIconUrl;
    }

    public Bitmap getAdLogoBitmap() {
        return adLogoBitmap;
    }

    public String getAdFrom() {
        return adFrom;
    }

    public String getDomain() {
        return domain;
    }

    public String getWarning() {
        return warning;
    }

    public VelmeraCustomVideo getCustomVideo() {
        return customVideo;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public VelmeraNativeEventListener getEventListener() {
        return eventListener;
    }

    public VelmeraNativeAppInfo getNativeAppInfo() {
        return nativeAppInfo;
    }

    public VelmeraAppDownLoadListener getDownLoadListener() {
        return downLoadListener;
    }

    public ViewGroup getAdContainerView() {
        return adContainerView;
    }

    /**
     * Apart from the Builder, the only public setters on the material are this one and the other
     * four listener setters, so listeners can be swapped after build while content cannot be
     * changed this way.
     */
    public void setDownLoadListener(VelmeraAppDownLoadListener downLoadListener) {
        this.downLoadListener = downLoadListener;
    }

    public void setEventListener(VelmeraNativeEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public VelmeraNativeVideoListener getVideoListener() {
        return videoListener;
    }

    public void setVideoListener(VelmeraNativeVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public VelmeraNativeDislikeListener getDislikeListener() {
        return dislikeListener;
    }

    public void setDislikeListener(VelmeraNativeDislikeListener dislikeListener) {
        this.dislikeListener = dislikeListener;
    }

    public void setCustomDownloadConfirmListener(VelmeraCustomDownloadConfirmListener customDownloadConfirmListener) {
        this.customDownloadConfirmListener = customDownloadConfirmListener;
    }

    public VelmeraCustomDownloadConfirmListener getCustomDownloadConfirmListener() {
        return customDownloadConfirmListener;
    }

    /**
     * Each Builder owns exactly one material, created in its constructor. Every call to build
     * returns that same object. Setter calls made after build therefore still change a material
     * that was already handed out.
     */
    public static class Builder {
        private final VelmeraNativeMaterial instance;

        /**
         * The instance is an VelmeraNativeAd, which must be a subclass of this class. All setters
         * write straight into that one object.
         */
        public Builder() {
            instance = new VelmeraNativeAd();
        }

        public Builder setTitle(String title) {
            this.instance.title = title;
            return this;
        }

        public Builder setAdContainerView(ViewGroup container) {
            this.instance.adContainerView = container;
            return this;
        }

        public Builder setDescriptionText(String descriptionText) {
            this.instance.descriptionText = descriptionText;
            return this;
        }

        public Builder setIconImgUrl(String iconImgUrl) {
            this.instance.iconImgUrl = iconImgUrl;
            return this;
        }

        public Builder setVideoControl(VelmeraVideoControl videoControl) {
            this.instance.videoControl = videoControl;
            return this;
        }

        public Builder setMediaView(View mediaView) {
            this.instance.mediaView = mediaView;
            return this;
        }

        public Builder setCallToAction(String callToAction) {
            this.instance.callToAction = callToAction;
            return this;
        }

        /**
         * Stores the caller's list as is, without copying it. A later addImageUrl appends into
         * that same list, which fails with UnsupportedOperationException if the caller passed an
         * unmodifiable list.
         */
        public Builder setImageUrlList(List<String> imageUrlList) {
            this.instance.imageUrlList = imageUrlList;
            return this;
        }

        /**
         * Once this is set, getMaterialObj returns obj instead of the material itself. Passing
         * null restores the fallback to the material.
         */
        public Builder setMaterialObj(Object obj) {
            instance.materialObj = obj;
            return this;
        }

        /**
         * Creates the list lazily on the first call. For example, addImageUrl("a") followed by
         * addImageUrl("b") on a fresh builder leaves the list as [a, b]. Null entries are
         * accepted, because ArrayList allows them.
         */
        public Builder addImageUrl(String imageUrl) {
            if (this.instance.imageUrlList == null) {
                this.instance.imageUrlList = new ArrayList<>();
            }

            this.instance.imageUrlList.add(imageUrl);
            return this;
        }

        public Builder setMainImageUrl(String mainImageUrl) {
            this.instance.mainImageUrl = mainImageUrl;
            return this;
        }

        public Builder setLogoView(View logoView) {
            this.instance.logoView = logoView;
            return this;
        }

        public Builder setAdChoiceIconUrl(String adChoiceIconUrl) {
            this.instance.adChoiceIconUrl = adChoiceIconUrl;
            return this;
        }

        public Builder setAdLogoBitmap(Bitmap adLogoBitmap) {
            this.instance.adLogoBitmap = adLogoBitmap;
            return this;
        }

        public Builder setAdFrom(String adFrom) {
            this.instance.adFrom = adFrom;
            return this;
        }

        public Builder setDomain(String domain) {
            this.instance.domain = domain;
            return this;
        }

        public Builder setWarning(String warning) {
            this.instance.warning = warning;
            return this;
        }

        public Builder setAdNativeBinding(VelmeraNativeBinding nativeBinding) {
            this.instance.nativeBinding = nativeBinding;
            return this;
        }

        public Builder setAdMaterialType(AdMaterialType materialType) {
            this.instance.adMaterialType = materialType;
            return this;
        }

        /**
         * Sets the flag that isDownload() later returns. It defaults to false when this is never
         * called.
         */
        public Builder isDownloadAd(boolean isDownload) {
            this.instance.isDownload = isDownload;
            return this;
        }

        public Builder setAdNativeAppInfo(VelmeraNativeAppInfo nativeAppInfo) {
            this.instance.nativeAppInfo = nativeAppInfo;
            return this;
        }

        public Builder setCustomVideo(VelmeraCustomVideo customVideo) {
            this.instance.customVideo = customVideo;
            return this;
        }

        /**
         * Returns the shared instance without copying or validation. Any field that was never set
         * stays null, or false for isDownload.
         */
        public VelmeraNativeMaterial build() {
            return this.instance;
        }
    }
}
