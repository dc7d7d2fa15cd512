package com.velmera.common.device;

/**
 * A device position handed to the networks through CommonCustomController.getLocation().
 */
public class CommonLocation {
    private final double latitude;
    private final double longitude;

    private CommonLocation(Builder builder) {
        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public static class Builder {
        private final double latitude;
        private final double longitude;

        public Builder(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public CommonLocation build() {
            return new CommonLocation(this);
        }
    }
}
