package com.velmera.media.nativeAd;

import android.content.Context;
import android.os.Bundle;

/**
 * Lets the app choose before a download starts. It reports the choice through the callback as
 * confirm, cancel or close.
 */
public interface VelmeraCustomDownloadConfirmListener {

    /**
     * 选择点击是否下载的回调
     *
     * @param currentContext 当前的context
     * @param extraInfo      扩展信息
     * @param callback       回调
     */
    void onDownloadConfirm(Context currentContext, Bundle extraInfo, VelmeraDownloadConfirmCallback callback);

    interface VelmeraDownloadConfirmCallback {
        void onConfirm();

        void onCancel();

        void onClose();
    }
}
