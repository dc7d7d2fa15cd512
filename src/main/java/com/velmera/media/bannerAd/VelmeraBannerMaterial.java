/*
 * Holds one banner ad's View, an untyped material object and an optional callback for when the
 * view is shown. Instances are made only through Builder, which takes the view and the material up
 * front. The download listener is the one mutable part, and it is set on the built object with
 * setAppDownLoadListener.
 */
package com.velmera.media.bannerAd;

import android.view.View;

import com.velmera.media.nativeAd.VelmeraAppDownLoadListener;

public class VelmeraBannerMaterial {
    private final ViewShowCallback viewShowCallback;
    private final Object materialObj;
    private final View view;
    private VelmeraAppDownLoadListener appDownLoadListener;


    /**
     * Private, so Builder is the only way in; the builder's values are copied at build() time, so
     * later builder calls don't change an instance already built.
     */
    private VelmeraBannerMaterial(Builder builder) {
        view = builder.view;
        viewShowCallback = builder.onViewShow;
        materialObj = builder.materialObj;
    }

    public View getView() {
        return view;
    }

    public Object getMaterialObj() {
        return materialObj;
    }

    public ViewShowCallback getViewShowCallback() {
        return viewShowCallback;
    }

    public void setAppDownLoadListener(VelmeraAppDownLoadListener appDownLoadListener) {
        this.appDownLoadListener = appDownLoadListener;
    }

    public VelmeraAppDownLoadListener getAppDownLoadListener() {
        return appDownLoadListener;
    }

    public interface ViewShowCallback {
        void onViewShow();
    }

    public static class Builder {
        private final View view;
        private ViewShowCallback onViewShow;
        private final Object materialObj;
        private VelmeraAppDownLoadListener appDownLoadListener;

        public Builder(View view, Object materialObj) {
            this.view = view;
            this.materialObj = materialObj;
        }

        /**
         * Optional; if it is never called, getViewShowCallback returns null and must be
         * null-checked before use.
         */
        public Builder onViewShow(ViewShowCallback onViewShow) {
            this.onViewShow = onViewShow;
            return this;
        }

        public VelmeraBannerMaterial build() {
            return new VelmeraBannerMaterial(this);
        }
    }
}
