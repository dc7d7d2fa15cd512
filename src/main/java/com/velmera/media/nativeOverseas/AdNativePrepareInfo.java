/*
 * Holds the views a caller supplies for laying out a native ad, along with a list of views that
 * should register clicks. Only the title and icon setters add their view to that click list. The
 * other setters only store the view. setClickViewList adds to the same list instead of replacing
 * it, and nulls and views already in the list are skipped throughout.
 */
package com.velmera.media.nativeOverseas;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class AdNativePrepareInfo {

    View titleView;
    ViewGroup renderView;
    View iconView;
    View starRatingView;
    View bodyView;
    View callToActionView;
    View advertiserTextView;
    View mediaView;
    View optionView;
    /**
     * This list only grows: nothing removes a view, and getClickViewList returns this same live
     * list rather than a copy.
     */
    private final List<View> clickViewList = new ArrayList<>();

    /**
     * synchronized keeps the contains-then-add check atomic, so two threads cannot both add the
     * same view. Null views and views already present are ignored.
     */
    private synchronized void addClickView(View view) {
        if(view != null && !clickViewList.contains(view)){
            clickViewList.add(view);
        }
    }



    public View getTitleView() {
        return titleView;
    }

    public void setTitleView(View titleView) {
        this.titleView = titleView;
        // Replacing the title view adds the new one, while the earlier view stays in the click
        // list.
        addClickView(titleView);
    }

    public ViewGroup getRenderView() {
        return renderView;
    }

    public View getOptionView() {
        return optionView;
    }

    public void setOptionView(View optionView) {
        // Unlike the title and icon setters, this one leaves the click list unchanged.
        this.optionView = optionView;
    }

    public void setRenderView(ViewGroup renderView) {
        this.renderView = renderView;
    }


    public View getIconView() {
        return iconView;
    }

    public void setIconView(View iconView) {
        this.iconView = iconView;
        // Like the title view, a non-null icon joins the click list once.
        addClickView(iconView);
    }

    public View getStarRatingView() {
        return starRatingView;
    }

    public void setStarRatingView(View starRatingView) {
        this.starRatingView = starRatingView;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setBodyView(View bodyView) {
        this.bodyView = bodyView;
    }

    public View getMediaView() {
        return mediaView;
    }

    public void setMediaView(View mediaView) {
        this.mediaView = mediaView;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(View callToActionView) {
        this.callToActionView = callToActionView;
    }

    public View getAdvertiserTextView() {
        return advertiserTextView;
    }

    public void setAdvertiserTextView(View advertiserTextView) {
        this.advertiserTextView = advertiserTextView;
    }

    public List<View> getClickViewList() {
        return clickViewList;
    }

    public void setClickViewList(List<View> clickViewList) {
        // This merges rather than replaces: each non-null view not yet present is appended. A null
        // or empty argument changes nothing.
        if(clickViewList != null && !clickViewList.isEmpty()){
            for (View view : clickViewList) {
                addClickView(view);
            }
        }
    }
}
