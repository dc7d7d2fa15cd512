/*
 * Gson model of a config payload: init maps keyed by string under ad_init, a list of position
 * configs, a refresh interval and a free-form extra map. Nothing here supplies defaults, so a key
 * missing from the JSON leaves its field null, or 0 for the interval.
 */
package com.velmera.media.model.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ConfigBean implements Serializable {
    /**
     * Each outer key maps to its own map of values; a JSON number in the inner map, such as 1,
     * arrives as the Double 1.0, because Gson reads untyped numbers as doubles.
     */
    @SerializedName("ad_init")
    private Map<String, Map<String, Object>> adInit;
    @SerializedName("ad_positions")
    private List<ConfigPositionBean> adPositions;
    @SerializedName("refresh_interval")
    private long refreshInterval;
    /**
     * The same Double rule holds for numbers in extra.
     */
    @SerializedName("extra")
    private Map<String, Object> extra;

    public Map<String, Map<String, Object>> getAdInit() {
        return adInit;
    }

    public void setAdInit(Map<String, Map<String, Object>> adInit) {
        this.adInit = adInit;
    }

    public List<ConfigPositionBean> getAdPositions() {
        return adPositions;
    }

    public void setAdPositions(List<ConfigPositionBean> adPositions) {
        this.adPositions = adPositions;
    }

    public long getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshInterval(long refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public Map<String, Object> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, Object> extra) {
        this.extra = extra;
    }
}
