/*
 * Immutable holder of the single space id given to a legacy ad request. Nothing checks it, so it
 * may be null.
 */
package com.velmera.media.old.config;

/**
 * What a legacy ad request names: the space id, which is the Velmera position id.
 */
public class LIMORequestParameters {
    private final String spaceId;

    public LIMORequestParameters(String spaceId) {
        this.spaceId = spaceId;
    }

    public String getSpaceId() {
        return spaceId;
    }
}
