/*
 * Immutable SDK init settings produced by a builder. ConfigBuilder collects application id,
 * version, channel, user id, age, gender and a custom controller, and build copies them into a new
 * config whose getters return those values. Unset values keep their defaults, so age is 0 and the
 * others are null.
 */
package com.velmera;

import com.velmera.sdk.AdCustomController;
import com.velmera.sdk.VelmeraInitConfig;
import com.velmera.sdk.ICustomControl;

/**
 * SDK 初始化配置类
 */
public class VelmeraInitConfigImpl extends VelmeraInitConfig {

    private final String applicationId;

    private final ICustomControl customController;

    private final String appVersion; // 自定义应用的版本号

    private final String appChannel; // 渠道id

    private final String userId; // 自定义用户ID

    private final int age;
    private final VelmeraGender gender;

    @Override
    public String getAppVersion() {
        return appVersion;
    }

    @Override
    public String getAppChannel() {
        return appChannel;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public int getAge() {
        return age;
    }

    @Override
    public VelmeraGender getGender() {
        return gender;
    }

    @Override
    public ICustomControl getCustomController() {
        return customController;
    }

    @Override
    public String getApplicationId() {
        return applicationId;
    }

    /**
     * Setters return the Builder interface, so calls chain; build may be called repeatedly, each
     * time taking a snapshot of the current values.
     */
    public static class ConfigBuilder implements Builder {

        private final String applicationId;

        private String appVersion;

        private String appChannel;

        private AdCustomController adCustomController;

        private String userId;

        private ICustomControl customController;

        private int age;
        private VelmeraGender gender;


        /**
         * The application id is the only value fixed at construction, and it cannot be changed
         * afterwards.
         */
        public ConfigBuilder(String applicationId) {
            this.applicationId = applicationId;
        }

        @Override
        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        @Override
        public Builder setAppChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        @Override
        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        @Override
        public Builder setAge(int age) {
            this.age = age;
            return this;
        }

        @Override
        public Builder setGender(VelmeraGender gender) {
            this.gender = gender;
            return this;
        }


        @Override
        public Builder addCustomController(ICustomControl controller) {
            this.customController = controller;
            return this;
        }

        @Override
        public VelmeraInitConfig build() {
            return new VelmeraInitConfigImpl(this);
        }
    }

    /**
     * Copies the builder fields one by one, so later builder changes do not alter this config; the
     * controller object itself is shared, not copied.
     */
    public VelmeraInitConfigImpl(ConfigBuilder builder) {
        applicationId = builder.applicationId;
        customController = builder.customController;

        age = builder.age;
        appVersion = builder.appVersion;
        appChannel = builder.appChannel;
        gender = builder.gender;
        userId = builder.userId;
    }
}
