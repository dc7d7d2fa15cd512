package com.velmera.media.nativeAd;

import com.velmera.media.VelmeraAdInfo;

/**
 * when user click the dislike button
 */

public interface VelmeraNativeDislikeListener {
    /**
     * Called with the info of the ad the user dismissed.
     */
    void onDislikeClick(VelmeraAdInfo adInfo);
}
