/*
 * Immutable record of one bid's ad material that Gson writes under the snake_case keys in the
 * annotations, so adMr is sent as "adm". Every field is a string set once in the constructor.
 */
package com.velmera.media.model.bidding;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The material of one loaded ad sent with its bid, in the order of a unit's material_field.
 */
public class BidingMaterialParams implements Serializable {

    @SerializedName("price")
    private final String price;
    @SerializedName("ecpm")
    private final String ecpm;
    @SerializedName("creative_id")
    private final String creativeId;
    @SerializedName("adm")
    private final String adMr;
    @SerializedName("server_data")
    private final String serverData;
    @SerializedName("nurl")
    private final String nurl;
    @SerializedName("lurl")
    private final String lurl;

    /**
     * Arguments come in the same order as the fields. No value is checked, so any field may be
     * null, and Gson's default settings then leave that key out.
     */
    public BidingMaterialParams(String price, String ecpm, String creativeId, String adMr,
                                String serverData, String nurl, String lurl) {
        this.price = price;
        this.ecpm = ecpm;
        this.creativeId = creativeId;
        this.adMr = adMr;
        this.serverData = serverData;
        this.nurl = nurl;
        this.lurl = lurl;
    }

    @Override
    public String toString() {
        // Prints every field, including the full adm markup, so a logged instance can be long.
        return "BidingMaterialParams{price=" + price + ", ecpm=" + ecpm + ", creativeId=" + creativeId
                + ", adMr=" + adMr + ", serverData=" + serverData + ", nurl=" + nurl + ", lurl=" + lurl + '}';
    }
}
