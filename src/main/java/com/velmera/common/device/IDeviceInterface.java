/*
 * Declares getters for device, screen, locale, network and identifier values with String, int and
 * float results; with no implementation here, the units and value ranges of int results such as
 * getOrientation or getConnectType are left to implementers.
 */
package com.velmera.common.device;

public interface IDeviceInterface {


    String getOMERomVersion();

    String getUserAgent();

    int getDeviceType();

    String getManufacturer();

    String getBrand();

    String getModel();

    int getOs();

    String getAndroidRelease();

    String getCarrier();

    int getConnectType();

    String getLanguage();

    int getScreenHeightPX();

    int getScreenWidthPX();

    /**
     * Declared apart from getScreenHeightPX and getScreenWidthPX, so an implementation may return
     * different numbers for the two pairs.
     */
    int getResolutionHeight();

    int getResolutionWidth();

    int getOrientation();

    int getDensityDpi();

    String getDeviceUpdateMark();

    String getPhysicalMemory();

    String getHardDisk();

    /**
     * 获取OAID
     */
    String getOAID();

    /**
     * 获取GAID
     */
    String getGAID();

    String getTimeZone();

    float getDensity();

    String getCountryCode();

    String getFileMark();

    String getDeviceName();

    String getAndroidVersion();

    /**
     * 是否为中国区域ROM
     */
    int getCountryCN();

    String getHmsCoreVersion();

    String getHmsStoreVersion();

    int getDeveloperTag();

    int getDeveloperState();

    String getHonorOAID();

    int getPromptTag();

}
