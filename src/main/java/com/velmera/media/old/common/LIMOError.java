/*
 * Immutable pair of an error code kept as a string and its message. LIMOSDKManager builds one from
 * a Velmera error by turning its numeric code into text.
 */
package com.velmera.media.old.common;

/**
 * An error of the legacy API: the Velmera error code as text and its message.
 */
public class LIMOError {
    private final String code;
    private final String message;

    public LIMOError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
