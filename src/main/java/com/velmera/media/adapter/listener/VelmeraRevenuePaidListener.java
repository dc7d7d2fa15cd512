package com.velmera.media.adapter.listener;

import android.os.Bundle;

/**
 * 支付收益
 */
public interface VelmeraRevenuePaidListener {

    /**
     * 当支付上报
     * @param extraInfo 实现额外信息
     */

    void onRevenuePaid(Bundle extraInfo);
}
