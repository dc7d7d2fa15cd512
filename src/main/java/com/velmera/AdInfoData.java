/*
 * Immutable, Gson-serializable snapshot of one ad that is handed to callers as a VelmeraAdInfo.
 * Each field's JSON name comes from its annotation and can differ from the Java name: price is
 * written as "revenue", materialInfo as "adInfo" and format as "adFormat". Every field is fixed at
 * construction except logExtra, which a caller attaches afterwards through setLogExtra.
 */
package com.velmera;

import com.google.gson.annotations.SerializedName;
import com.velmera.media.VelmeraAdFormat;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraMaterialInfo;

import java.util.Map;

/**
 * Description: 对外暴露的广告信息数据
 */
public class AdInfoData implements VelmeraAdInfo {
    //广告类型
    @SerializedName(value = "adFormat")
    private final VelmeraAdFormat format;
    @SerializedName(value = "adUnitId")
    private final String adUnitId;
    //请求id
    @SerializedName(value = "requestId")
    private final String requestId;
    /**
     * This value is returned by getPrice and serialized under "revenue".
     */
    @SerializedName(value = "revenue")
    private final double price;
    //广告位id
    @SerializedName(value = "positionId")
    private final String positionId;
    //平台
    @SerializedName(value = "platform")
    private final String platform;
    //币种
    @SerializedName(value = "currency")
    private final String currency;
    //广告创建时间
    @SerializedName(value = "adCreateTime")
    private final long adCreateTime;
    /**
     * Kept separately from price so a second figure can be reported; AdDataHolder fills it with
     * its revenue.
     */
    @SerializedName(value = "originPrice")
    private final double originPrice;
    //广告素材信息
    @SerializedName(value = "adInfo")
    private final VelmeraMaterialInfo materialInfo;
    //广告数据中一些额外的信息
    @SerializedName("logExtra")
    private Map<String, Object> logExtra;

    /**
     * Used when no material is known; materialInfo is always null for objects built this way.
     */
    public AdInfoData(VelmeraAdFormat format, String adUnitId, String requestId, double price, double originPrice, String positionId, String platform, String currency, long adCreateTime) {
        this.format = format;
        this.adUnitId = adUnitId;
        this.requestId = requestId;
        this.price = price;
        this.positionId = positionId;
        this.platform = platform;
        this.currency = currency;
        this.adCreateTime = adCreateTime;
        this.originPrice = originPrice;
        this.materialInfo = null;
    }

    /**
     * Same as the shorter constructor, but it also stores the material, which may itself be null.
     */
    public AdInfoData(VelmeraAdFormat format, String adUnitId, String requestId, double price, double originPrice, String positionId, String platform, String currency, long adCreateTime, VelmeraMaterialInfo materialInfo) {
        this.format = format;
        this.adUnitId = adUnitId;
        this.requestId = requestId;
        this.price = price;
        this.positionId = positionId;
        this.platform = platform;
        this.currency = currency;
        this.adCreateTime = adCreateTime;
        this.originPrice = originPrice;
        this.materialInfo = materialInfo;
    }

    @Override
    public VelmeraAdFormat getFormat() {
        return format;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public String getPositionId() {
        return positionId;
    }

    @Override
    public String getAdPlatform() {
        return platform;
    }

    @Override
    public double getPrice() {
        return price;
    }

    @Override
    public String getCurrency() {
        return currency;
    }

    @Override
    public long getAdCreateTime() {
        return adCreateTime;
    }

    @Override
    public VelmeraMaterialInfo getAdMaterialInfo() {
        return materialInfo;
    }

    /**
     * Not part of VelmeraAdInfo, so reaching it requires a reference typed as AdInfoData.
     */
    public double getOriginPrice() {
        return originPrice;
    }

    public Map<String, Object> getLogExtra() {
        return logExtra;
    }

    /**
     * Not final, so whatever the caller passes, including null, replaces any earlier extra map.
     */
    public void setLogExtra(Map<String, Object> logExtra) {
        this.logExtra = logExtra;
    }
}
