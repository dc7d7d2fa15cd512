/*
 * Groups a request id, a position id and an ad format with a list of per-platform BidingUnitData
 * entries. The ad format is fixed at construction, while the other three fields can be replaced
 * through setters. The platform list is kept as the same reference that was passed in, so later
 * changes the caller makes to that list show through getPlatforms.
 */
package com.velmera.media.model.bidding;

import java.util.List;

public class BiddingParams {
    //广告格式
    private final String adFormat;
    //广告位ID
    private String positionId;
    //请求ID
    private String requestId;
    //各平台具体信息
    private List<BidingUnitData> platforms;

    /**
     * The argument order (positionId, requestId, adFormat, platforms) differs from the field
     * order, and the first three are all Strings, so swapped arguments still compile.
     */
    public BiddingParams(String positionId, String requestId, String adFormat, List<BidingUnitData> platforms) {
        this.positionId = positionId;
        this.requestId = requestId;
        this.adFormat = adFormat;
        this.platforms = platforms;
    }

    public String getAdFormat() {
        return adFormat;
    }

    public String getPositionId() {
        return positionId;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public List<BidingUnitData> getPlatforms() {
        return platforms;
    }

    public void setPlatforms(List<BidingUnitData> platforms) {
        this.platforms = platforms;
    }
}
