/*
 * Gson-filled view of one position entry in the remote config, exposing position_id, format and
 * platforms through read-only getters. Any key missing from the JSON leaves its field null,
 * including the platform list.
 */
package com.velmera.media.model.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One ad position of the remote config: its id, its format and the platform units that may fill
 * it.
 */
public class ConfigPositionBean implements Serializable {

    @SerializedName("position_id")
    private String positionId;

    @SerializedName("format")
    private String format;

    @SerializedName("platforms")
    private List<ConfigUnitBean> platforms;

    public String getPositionId() {
        return positionId;
    }

    public String getFormat() {
        return format;
    }

    public List<ConfigUnitBean> getPlatforms() {
        return platforms;
    }
}
