/*
 * Abstract view of the start settings: app version, channel, user id, age, gender, custom
 * controller and application id. Each setter of the nested Builder returns the builder, so calls
 * chain, and build yields the finished config. The application id has no setter, so it is set when
 * the builder is constructed.
 */
package com.velmera.sdk;

/**
 * What the app hands to the SDK start. Built with VelmeraInitConfigImpl.ConfigBuilder.
 */
public abstract class VelmeraInitConfig {

    public abstract String getAppVersion();

    public abstract String getAppChannel();

    public abstract String getUserId();

    public abstract int getAge();

    public abstract VelmeraGender getGender();

    public abstract ICustomControl getCustomController();

    public abstract String getApplicationId();

    public interface Builder {

        Builder setAppVersion(String appVersion);

        Builder setAppChannel(String appChannel);

        Builder setUserId(String userId);

        Builder setAge(int age);

        Builder setGender(VelmeraGender gender);

        Builder addCustomController(ICustomControl controller);

        VelmeraInitConfig build();
    }

    public enum VelmeraGender {
        MALE,
        FEMALE,
        UNKNOWN
    }
}
