/*
 * Defines the error values adapters report. Each shared constant pairs a numeric code with a short
 * message. Every constructor funnels into the four-argument one, which also keeps the mediated
 * network's own code and message. All fields are final, so one shared instance such as NO_FILL can
 * be returned from many places without its contents changing. The dex codes in the -6300s exist
 * only as numbers, with no ready-made instance.
 */
package com.velmera.media;

import com.velmera.utils.VelmeraUtils;

public class VelmeraAdapterError implements VelmeraError {


    /**
     * The only positive code in the class; all the others are negative.
     */
    public static final int ERROR_CODE_NO_FILL = 204;
    public static final VelmeraAdapterError NO_FILL = new VelmeraAdapterError(ERROR_CODE_NO_FILL, "No Fill");

    /**
     * Codes from -5202 to -5213 run consecutively, each with its matching shared instance.
     */
    public static final int ERROR_CODE_LOAD_DESTROY = -5202;
    public static final VelmeraAdapterError LOAD_DESTROY = new VelmeraAdapterError(ERROR_CODE_LOAD_DESTROY, "Ad Is Destroy");

    public static final int ERROR_CODE_BAD_REQUEST = -5203;
    public static final VelmeraAdapterError BAD_REQUEST = new VelmeraAdapterError(ERROR_CODE_BAD_REQUEST, "Bad Request");

    public static final int ERROR_CODE_NOT_INITIALIZED = -5204;
    public static final VelmeraAdapterError NOT_INITIALIZED = new VelmeraAdapterError(ERROR_CODE_NOT_INITIALIZED, "Not Initialized");

    public static final int ERROR_CODE_AD_NOT_READY = -5205;
    public static final VelmeraAdapterError AD_NOT_READY = new VelmeraAdapterError(ERROR_CODE_AD_NOT_READY, "Ad Not Ready");

    public static final int ERROR_CODE_LOAD_TIMEOUT = -5206;
    public static final VelmeraAdapterError LOAD_TIMEOUT = new VelmeraAdapterError(ERROR_CODE_LOAD_TIMEOUT, "Request Timed Out");


    public static final int ERROR_CODE_NO_CONNECTION = -5207;
    public static final VelmeraAdapterError NO_CONNECTION = new VelmeraAdapterError(ERROR_CODE_NO_CONNECTION, "No Connection");

    public static final int ERROR_CODE_SERVER_ERROR = -5208;
    public static final VelmeraAdapterError SERVER_ERROR = new VelmeraAdapterError(ERROR_CODE_SERVER_ERROR, "Server Error");

    public static final int ERROR_CODE_INTERNAL_ERROR = -5209;
    public static final VelmeraAdapterError INTERNAL_ERROR = new VelmeraAdapterError(ERROR_CODE_INTERNAL_ERROR, "Internal Error");


    public static final int ERROR_CODE_AD_FREQUENCY_CAPPED = -5210;
    public static final VelmeraAdapterError AD_FREQUENCY_CAPPED = new VelmeraAdapterError(ERROR_CODE_AD_FREQUENCY_CAPPED, "Ad Frequency Capped");

    public static final int ERROR_CODE_AD_DISPLAY_FAILED = -5211;
    public static final VelmeraAdapterError AD_DISPLAY_FAILED = new VelmeraAdapterError(ERROR_CODE_AD_DISPLAY_FAILED, "Ad Display Failed");

    public static final int ERROR_CODE_REWARD_ERROR = -5212;
    public static final VelmeraAdapterError REWARD_ERROR = new VelmeraAdapterError(ERROR_CODE_REWARD_ERROR, "Reward Error");


    public static final int ERROR_CODE_BIDDING_DESTROY = -5213;
    public static final VelmeraAdapterError BIDDING_DESTROY = new VelmeraAdapterError(ERROR_CODE_BIDDING_DESTROY, "Ad Biding Is Destroy");


    /**
     * Codes outside the -52xx run start fresh hundreds: -5300, -5400, -6000, -6100, -6200 and
     * -6300.
     */
    public static final int ERROR_CODE_MISSING_REQUIRED_NATIVE_AD_ASSETS = -5300;
    public static final VelmeraAdapterError MISSING_REQUIRED_NATIVE_AD_ASSETS = new VelmeraAdapterError(ERROR_CODE_MISSING_REQUIRED_NATIVE_AD_ASSETS, "Missing Native Ad Assets");


    public static final int ERROR_CODE_MISSING_ACTIVITY = -5400;
    public static final VelmeraAdapterError MISSING_ACTIVITY = new VelmeraAdapterError(ERROR_CODE_MISSING_ACTIVITY, "Missing Activity");


    public static final int ERROR_CODE_AD_THREAD_POOL = -6000;
    public static final VelmeraAdapterError AD_THREAD_POOL_ERROR = new VelmeraAdapterError(ERROR_CODE_AD_THREAD_POOL, "Thread Pool Error");

    public static final int ERROR_CODE_AD_THREAD = -6100;
    public static final VelmeraAdapterError AD_THREAD_ERROR = new VelmeraAdapterError(ERROR_CODE_AD_THREAD, "Thread Error");


    public static final int ERROR_CODE_AD_THREAD_MAIN = -6200;
    public static final VelmeraAdapterError AD_THREAD_MAIN_ERROR = new VelmeraAdapterError(ERROR_CODE_AD_THREAD_MAIN, "Main Thread Error");


    /**
     * These four codes have no shared instance, so callers build one, e.g. new
     * VelmeraAdapterError(ERROR_CODE_AD_DEX_LOAD, "msg") gives code -6301 and mediated code 0.
     */
    public static final int ERROR_CODE_AD_DEX_UPDATE = -6300;
    public static final int ERROR_CODE_AD_DEX_LOAD = -6301;
    public static final int ERROR_CODE_AD_DEX_DOWNLOAD = -6302;
    public static final int ERROR_CODE_AD_DEX_ACTIVE = -6303;

    private final int errorCode;
    private final String errorMessage;

    /**
     * Code and message from the underlying ad network, kept apart from this SDK's own code; the
     * shorter constructors pass 0 and an empty-string argument for them.
     */
    private final int mediatedNetworkErrorCode;
    private final String mediatedNetworkErrorMessage;

    public VelmeraAdapterError(int errorCode) {
        this(errorCode, "", 0, "");
    }

    /**
     * Java picks this overload by the second argument's type. An int lands here as the mediated
     * code, e.g. (-5209, 3) gives code -5209 with mediated code 3. A String picks the next
     * constructor as this SDK's message.
     */
    public VelmeraAdapterError(final int errorCode, final int mediatedNetworkErrorCode) {
        this(errorCode, "", mediatedNetworkErrorCode, "");
    }

    public VelmeraAdapterError(final int errorCode, final String errorMessage) {
        this(errorCode, errorMessage, 0, "");
    }

    public VelmeraAdapterError(final int errorCode, final int mediatedNetworkErrorCode,
                             final String mediatedNetworkErrorMessage) {
        this(errorCode, "", mediatedNetworkErrorCode, mediatedNetworkErrorMessage);
    }

    public VelmeraAdapterError(final int errorCode, final String errorMessage, final int mediatedNetworkErrorCode,
                             final String mediatedNetworkErrorMessage) {
        this.errorCode = errorCode;
        // Both messages pass through VelmeraUtils.emptyIfNull before storage, so the getters
        // return that helper's result rather than the raw argument.
        this.errorMessage = VelmeraUtils.emptyIfNull(errorMessage);
        this.mediatedNetworkErrorCode = mediatedNetworkErrorCode;
        this.mediatedNetworkErrorMessage = VelmeraUtils.emptyIfNull(mediatedNetworkErrorMessage);
    }


    public int getMediatedNetworkErrorCode() {
        return mediatedNetworkErrorCode;
    }


    public String getMediatedNetworkErrorMessage() {
        return mediatedNetworkErrorMessage;
    }


    public int getCode() {
        return errorCode;
    }


    /**
     * Returns this SDK's message only; the network's text comes from
     * getMediatedNetworkErrorMessage.
     */
    public String getMessage() {
        return errorMessage;
    }
}
