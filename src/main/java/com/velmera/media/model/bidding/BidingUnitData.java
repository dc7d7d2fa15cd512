/*
 * Gson-mapped data for one platform's bid: platform, ad unit id, prices, bid time, currency and
 * material. The constructor makes originPrice equal to price, so the two start out equal and
 * differ only after setPrice or setOriginPrice is called.
 */
package com.velmera.media.model.bidding;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 竞价返回数据
 */
public class BidingUnitData implements Serializable {

    //平台标识
    private String platform;
    //平台ID
    @SerializedName("ad_unit_id")
    private String adUnitId;
    //本次竞价的二价
    @SerializedName(value = "second_price")
    private double secondPrice;
    //本次竞价的胜出/出价
    private double price;
    //本次竞价的原始胜出/出价价格
    @SerializedName(value = "origin_price")
    private double originPrice;
    //本次竞价的时间戳
    @SerializedName("bid_time")
    private Long bidTime;
    //货币类型
    private String currency;
    //物料
    private BidingMaterialParams material;

    public BidingMaterialParams getMaterial() {
        return material;
    }

    public void setMaterial(BidingMaterialParams material) {
        this.material = material;
    }

    /**
     * The boxed price is unboxed into double fields, so a null price throws NullPointerException;
     * secondPrice is not set here and stays 0.0.
     */
    public BidingUnitData(String platform, String adUnitId, String adFormat, Double price, Long bidTime, String currency, BidingMaterialParams material) {
        this.platform = platform;
        this.adUnitId = adUnitId;
        this.price = price;
        this.bidTime = bidTime;
        // With price 1.5, originPrice is also 1.5 until one of the setters changes it.
        this.originPrice = price;
        this.currency = currency;
        this.material = material;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setOriginPrice(double originPrice) {
        this.originPrice = originPrice;
    }

    /**
     * bidTime is a boxed Long, so it can be null when Gson finds no bid_time key or a caller
     * passes null.
     */
    public Long getBidTime() {
        return bidTime;
    }

    /**
     * There is no setter, and the constructor leaves secondPrice at 0.0, so a nonzero value can
     * only come from Gson reading second_price.
     */
    public double getSecondPrice() {
        return secondPrice;
    }

    public void setBidTime(Long bidTime) {
        this.bidTime = bidTime;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getOriginPrice() {
        return originPrice;
    }
}
