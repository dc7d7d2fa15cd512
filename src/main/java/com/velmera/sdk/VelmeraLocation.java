/*
 * Immutable latitude and longitude pair. The constructor checks neither value, so any double,
 * including NaN, is kept as given.
 */
package com.velmera.sdk;

/**
 * A device position given by the host through {@link VelmeraCustomController#getLocation()}.
 */
public class VelmeraLocation {
    private final double latitude;
    private final double longitude;

    public VelmeraLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
