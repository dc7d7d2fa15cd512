/*
 * Callbacks for native video start, pause, resume, completion, errors and playback progress.
 */
package com.velmera.media.nativeAd;

import com.velmera.media.VelmeraError;

public interface VelmeraNativeVideoListener {
    void onVideoStart();
    void onVideoPause();
    void onVideoResume();
    void onVideoComplete();
    void onVideoError(VelmeraError error);

    void onVideoProgressUpdate(long play, long totalDuration);
}
