/*
 * Describes why a bid lost, with the winning platform and price; it is the argument to lossNotice
 * on the load interfaces.
 */
package com.velmera.media;

/**
 * 竞价失败信息
 */
public class VelmeRaLossInfo {
    public String lossReason;
    //获胜平台
    public VelmeRaPlatform winPlatform;
    //获胜价格
    public double winPrice;

    /**
     * Leaves winPlatform and lossReason null; only the price is known.
     */
    public VelmeRaLossInfo(double winPrice) {
        this.winPrice = winPrice;
    }

    public VelmeRaLossInfo(VelmeRaPlatform winPlatform, double winPrice) {
        this.winPlatform = winPlatform;
        this.winPrice = winPrice;
    }

    public VelmeRaLossInfo(VelmeRaPlatform winPlatform, double winPrice, String lossReason) {
        this.winPlatform = winPlatform;
        this.winPrice = winPrice;
        this.lossReason = lossReason;
    }
}
