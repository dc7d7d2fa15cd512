/*
 * Builds one ad log entry. Callers set fields on a Builder created with the log type, then build()
 * copies them into the public snake_case fields of a new AdLog. The log time is stamped from the
 * system clock during that copy rather than taken from the builder. id has no builder setter, so a
 * built entry keeps id 0 until something assigns the public field.
 */
package com.velmera.media;

import java.util.Map;

public class AdLog {

    public String log_type;
    /**
     * Not touched by the builder path; getId returns whatever was assigned to this public field, 0
     * by default.
     */
    public long id;
    public int status;
    public String format;
    public String request_id;
    public String position_id;
    public String platform;
    public String ad_unit_id;
    public double price;
    public double originPrice;
    public String currency;
    public long log_time;
    public long ad_create_time;

    public int error_code;
    public String error_msg;

    public Map<String, Object> extra;

    private AdLog(Builder builder) {
        this.log_type = builder.logType;
        // Stamped at build time, so calling build() twice on one builder can give two entries with
        // different log_time values.
        this.log_time = System.currentTimeMillis();
        this.status = builder.status;
        this.format = builder.format;
        this.position_id = builder.positionId;
        this.ad_unit_id = builder.adUnitId;
        this.platform = builder.platform;
        this.price = builder.price;
        this.originPrice = builder.originPrice;
        this.currency = builder.currency;
        this.error_code = builder.errorCode;
        this.error_msg = builder.errorMsg;
        // The map reference is stored, not copied, so later changes to the caller's map show up
        // here and in any other entry built from the same builder.
        this.extra = builder.extra;
        this.request_id = builder.requestId;
        this.ad_create_time = builder.adCreateTime;
    }

    public long getId() {
        return id;
    }

    /**
     * Leaves every field at its Java default, including log_time 0, unlike the builder path.
     */
    public AdLog() {

    }

    static public class Builder {

        /**
         * The only value fixed when the Builder is created; every other field keeps its default
         * (0, 0.0 or null) unless its setter is called.
         */
        private final String logType;
        private int status;
        private String format;
        private String requestId;
        private String positionId;
        private String adUnitId;
        private String platform;
        private double price;
        private double originPrice;

        private long adCreateTime;
        private String currency;
        private int errorCode;
        private String errorMsg;

        private Map<String, Object> extra;

        public Builder(String logType) {
            this.logType = logType;
        }

        public Builder setStatus(int status) {
            this.status = status;
            return this;
        }

        public Builder setFormat(String format) {
            this.format = format;
            return this;
        }

        public Builder setPositionId(String positionId) {
            this.positionId = positionId;
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public Builder setAdCreateTime(long adCreateTime) {
            this.adCreateTime = adCreateTime;
            return this;
        }

        public Builder setPlatform(String platform) {
            this.platform = platform;
            return this;
        }

        public Builder setPrice(double price) {
            this.price = price;
            return this;
        }

        public Builder setOriginPrice(double originPrice) {
            this.originPrice = originPrice;
            return this;
        }

        public Builder setCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setErrorCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
            return this;
        }

        public Builder setExtra(Map<String, Object> extra) {
            this.extra = extra;
            return this;
        }

        public AdLog build() {
            return new AdLog(this);
        }
    }
}
