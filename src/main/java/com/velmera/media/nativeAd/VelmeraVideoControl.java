/*
 * Commands to start, pause, mute and query a native video's duration.
 */
package com.velmera.media.nativeAd;

public interface VelmeraVideoControl {
    void startVideo();

    void pauseVideo();

    void setVideoMute(boolean isMute);

    long getVideoDuration();

}
