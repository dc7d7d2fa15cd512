package com.velmera.media.nativeAd;

/**
 * this info is about the app information
 */

public interface VelmeraNativeAppInfo {
    /**
     * @return the name of application
     */
    String getAppName();

    /**
     * @return the publisher of application
     */
    String getPublisher();

    /**
     * @return the application version
     */
    String getAppVersion();

    /**
     * @return the privacy url of application
     */
    String getAppPrivacyUrl();

    /**
     * @return the permission url of application
     */
    String getAppPermissonUrl();

    /**
     * @return the function url of the application
     */
    String getFunctionUrl();
}
