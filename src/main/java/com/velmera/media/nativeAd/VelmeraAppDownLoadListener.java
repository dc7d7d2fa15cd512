package com.velmera.media.nativeAd;

import com.velmera.media.VelmeraError;

/**
 * the motion listener about download
 */

public interface VelmeraAppDownLoadListener {
    /**
     * when the apk start downloading
     */
    void onDownloadStarted();

    /**
     * call when downloading update
     *
     * @param progress the download percentage
     */
    void onDownloadProgressUpdate(int progress);

    /**
     * when the download paused
     */
    void onDownloadPaused(int progress);

    /**
     * when download finished
     */
    void onDownloadFinished();

    /**
     * when download again
     */
    void onDownloadResume(int progress);

    /**
     * call this when download failed
     */
    void onDownloadFailed(VelmeraError error);

    /**
     * download finished and when application installed
     */
    void onInstalled();
}
