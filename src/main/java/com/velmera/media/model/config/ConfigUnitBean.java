/*
 * Gson model for one configured platform unit: platform, ad unit id, material path and field, and
 * a discount.
 */
package com.velmera.media.model.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConfigUnitBean implements Serializable {
    private String platform;
    @SerializedName("ad_unit_id")
    private String adUnitId;
    @SerializedName("material_path")
    private String materialPath;
    @SerializedName("material_field")
    private String materialField;
    @SerializedName("discount")
    private double discount;

    /**
     * Gives the stored discount only when it lies strictly between 0 and 1; every other value
     * gives 1. For example, 0.8 stays 0.8, while a missing key (0.0), 1, -0.2, 1.2 or NaN all give
     * 1. There is no setter, so the value comes only from the JSON.
     */
    public double getDiscount() {
        if ((discount > 0) && (discount < 1)) {
            return discount;
        } else {
            return 1;
        }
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

    public String getMaterialPath() {
        return materialPath;
    }

    public void setMaterialPath(String materialPath) {
        this.materialPath = materialPath;
    }

    public String getMaterialField() {
        return materialField;
    }

    public void setMaterialField(String materialField) {
        this.materialField = materialField;
    }
}
