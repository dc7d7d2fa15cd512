/*
 * Read-only view of one loaded ad handed to listener callbacks, from ids and price to creative
 * details.
 */
package com.velmera.media;

public interface VelmeraAdInfo {


    VelmeraAdFormat getFormat();

    String getAdUnitId();

    String getRequestId();

    String getPositionId();

    String getAdPlatform();

    double getPrice();

    String getCurrency();

    long getAdCreateTime();

    VelmeraMaterialInfo getAdMaterialInfo();
}
