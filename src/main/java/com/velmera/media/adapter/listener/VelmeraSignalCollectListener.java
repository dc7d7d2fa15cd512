package com.velmera.media.adapter.listener;

public interface VelmeraSignalCollectListener
{
    /**
     * 调用以接收成功采集的 tokenized 数据
     */
    void onSignalCollected(String signalData);


    /**
     * Failure carries only a message string, not an VelmeraAdapterError like the ad listeners.
     */
    void onSignalCollectionFailed(String signalCollectionError);
}
