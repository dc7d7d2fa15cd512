/*
 * Pairs of permission checks and value getters. Each isCanUse method says whether one kind of
 * device data may be used, and the getter beside it returns that value from the host.
 * isSupportPersonalized, isCanUseWriteExternal, isCanUseShakeAd and isCanUseRecordAudio are plain
 * yes-or-no switches with no getter.
 */
package com.velmera.sdk;

import android.content.pm.PackageInfo;

import java.util.List;

/**
 * Implemented by the host app to allow or refuse each kind of device data the domestic networks
 * may read; utils/VelmeraUtils turns it into a CommonCustomController.
 */
public interface VelmeraCustomController extends ICustomControl {

    boolean isSupportPersonalized();

    boolean isCanUsePhoneState();

    boolean isCanUseLocation();

    boolean isCanUseWifiState();

    boolean isCanUseOaid();

    String getDevOaid();

    boolean isCanUseAppList();

    List<PackageInfo> getAppList();

    boolean isCanUseAndroidId();

    String getAndroidId();

    boolean isCanUseMacAddress();

    String getMacAddress();

    boolean isCanUseWriteExternal();

    boolean isCanUseShakeAd();

    boolean isCanUseRecordAudio();

    String getDevImei();

    String[] getDevImeiList();

    boolean isCanUseIP();

    String getIP();

    VelmeraLocation getLocation();
}
