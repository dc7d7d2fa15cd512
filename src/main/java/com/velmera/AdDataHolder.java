/*
 * Holds everything known about one loaded ad: request identity, the platform ad object,
 * config-derived unit data, prices and material, converted on demand into bidding or public
 * ad-info objects. The constructor copies platform, unit id and discount from the config unit.
 * Callers then set prices through updatePrice or the separate setters, and optionally set bundle
 * extras, before calling toUnitData or toAdInfo. Both conversions read the same private bidPrice
 * and revenue fields, so prices set after a conversion only show up in later conversions.
 */
package com.velmera;

import android.os.Bundle;

import com.velmera.media.VelmeraAdFormat;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraMaterialInfo;
import com.velmera.media.model.bidding.BidingMaterialParams;
import com.velmera.media.model.bidding.BidingUnitData;
import com.velmera.media.model.config.ConfigUnitBean;
import com.velmera.utils.VelmeraUtils;
import com.velmera.utils.BundleUtils;

import java.util.Map;

public class AdDataHolder<T> {
    //广告id位
    public String slotId;
    //广告类型
    public VelmeraAdFormat adFormat;
    //请求id
    public String requestId;
    //广告平台
    public String platform;
    //广告位ID
    public String adUnitId;
    //具体的广告对象
    public T adObject;
    //额外的信息
    public Map<String, Object> extras;
    public Bundle bundle;
    //请求广告加载的状态
    public boolean loaded = false;
    //请求竞价是否成功
    public boolean filled = false;
    //折扣
    public double discount;
    //币种
    public String currency;
    //bid请求返回的含有的价格
    private double bidPrice;
    public BidingMaterialParams biddingParams;
    public MaterialConfig materialMapper;
    /**
     * Copied unchanged into both toUnitData and toAdInfo; the constructor never sets it, so it
     * stays 0 until a caller assigns it.
     */
    public long createTime;
    //返回给外部的广告价格
    private double revenue;
    //最终广告数据
    public VelmeraMaterialInfo materialInfo;
    //从 Bundle 转换来的额外信息
    public Map<String, Object> bundleExtras;

    public AdDataHolder(String slotId, VelmeraAdFormat adFormat, String requestId,
                        ConfigUnitBean configUnit, T adObject, Map<String, Object> extras, Bundle bundle) {
        this.slotId = slotId;
        this.adFormat = adFormat;
        this.requestId = requestId;
        this.platform = configUnit.getPlatform();
        this.adUnitId = configUnit.getAdUnitId();
        this.discount = configUnit.getDiscount();
        this.adObject = adObject;
        this.extras = extras;
        this.bundle = bundle;

        // A mapper is built only when both the path and the field are usable; otherwise
        // materialMapper stays null, and readers must check for that.
        if (configUnit.getMaterialPath() != null && VelmeraUtils.isValidString(configUnit.getMaterialField())) {
            materialMapper = new MaterialConfig(configUnit.getMaterialPath(), configUnit.getMaterialField());
        }
    }

    public BidingUnitData toUnitData() {
        return new BidingUnitData(platform, adUnitId, adFormat.getLabel(), bidPrice, createTime, currency, biddingParams);
    }

    /**
     * Sets bid price and revenue to the same value, for example 1.5 and 1.5; later calls to
     * setRevenue alone can make them differ.
     */
    public void updatePrice(double price) {
        setBidPrice(price);
        setRevenue(price);
    }

    public void setBidPrice(double price) {
        this.bidPrice = price;
    }

    public void setRevenue(double price) {
        this.revenue = price;
    }

    public double getRevenue() {
        return revenue;
    }

    public VelmeraAdInfo toAdInfo() {
        // bidPrice goes into AdInfoData's price slot, which is serialized as "revenue", and
        // revenue goes into its originPrice slot.
        AdInfoData adInfo = new AdInfoData(adFormat, adUnitId, requestId, bidPrice
                , revenue, slotId, platform,
                currency, createTime, materialInfo);
        adInfo.setLogExtra(bundleExtras);
        return adInfo;
    }

    /**
     * Any failure during conversion is only printed, and bundleExtras then keeps its previous
     * value.
     */
    public void setBundleExtras(Bundle extras) {
        try {
            bundleExtras = BundleUtils.toMap(extras);
            // The revenue, material and currency keys are dropped, so the log extra does not carry
            // them next to the values that toAdInfo already sets.
            if (!bundleExtras.isEmpty()) {
                bundleExtras.remove("revenue");
                bundleExtras.remove("material");
                bundleExtras.remove("currency");
            }
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

}
