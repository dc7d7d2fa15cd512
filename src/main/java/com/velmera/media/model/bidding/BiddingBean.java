/*
 * Gson model whose one field, read from the JSON key winning_ad, holds a BidingUnitData.
 */
package com.velmera.media.model.bidding;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BiddingBean implements Serializable {
    @SerializedName("winning_ad")
    private BidingUnitData winningAd;

    public BidingUnitData getWinningAd() {
        return winningAd;
    }

    public void setWinningAd(BidingUnitData winningAd) {
        this.winningAd = winningAd;
    }
}
