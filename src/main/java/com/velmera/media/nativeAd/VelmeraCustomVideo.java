package com.velmera.media.nativeAd;

/**
 * 自渲染视频广告
 */
public interface VelmeraCustomVideo {

    /**
     * 获取视频播放地址
     */
    String getVideoUrl();

    /**
     * 获取视频封面
     */
    String getCoverUrl();

    /**
     * 视频id
     */
    String getMaterialId();

    /**
     * 获取视频宽度
     */
    int getVideoWidth();

    /**
     * 获取视频高度
     */
    int getVideoHeight();

    /**
     * 上报视频开始播放
     */
    void reportVideoStart();

    /**
     * 上报视频暂停
     */
    void reportVideoPause();

    /**
     * 上报视频继续播放
     */
    void reportVideoResume();

    /**
     * 上报视频播放完成
     */
    void reportVideoComplete();

    /**
     * 上报视频播放出错
     */
    void reportVideoError();

    /**
     * 上报视频播放进度
     *
     * @param current  当前播放进度
     * @param duration 视频总时长
     */
    void reportVideoProgress(long current, long duration);
}
