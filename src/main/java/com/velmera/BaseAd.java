/*
 * Base for ad objects that carry a placement id, format and request id, plus caller-supplied
 * extras and a Bundle. Subclasses provide load. toAdInfo gives a minimal info object for cases
 * with no loaded ad.
 */
package com.velmera;

import android.os.Bundle;

import com.velmera.media.VelmeraAdFormat;
import com.velmera.media.VelmeraAdInfo;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseAd {

    private final String placementId;
    private final VelmeraAdFormat format;
    private final String requestId;
    private Map<String, Object> extras;
    private Bundle bundle = new Bundle();

    public BaseAd(String placementId, VelmeraAdFormat format, String requestId) {
        this.placementId = placementId;
        this.format = format;
        this.requestId = requestId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public VelmeraAdFormat getFormat() {
        return format;
    }

    public String getRequestId() {
        return requestId;
    }

    public Map<String, Object> getExtras() {
        // The map is created lazily. Every call writes the request id under "limoRequestId",
        // replacing any value a caller stored there.
        if (extras == null) {
            extras = new HashMap<>();
        }
        extras.put("limoRequestId", requestId);
        return extras;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    //获取Bundle
    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public abstract void load();

    public VelmeraAdInfo toAdInfo() {
        // Only format, request id and placement id are meaningful here: the unit id is empty, both
        // prices are 0, and platform and currency are null.
        return new AdInfoData(format, "", requestId, 0, 0, placementId, null, null, 0);
    }
}
