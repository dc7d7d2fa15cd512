/*
 * Declares boolean isCanUse... queries next to getters for device values such as an OAID, Android
 * ID, MAC address, IMEI, IP and a CommonLocation; the interface holds no state and sets no call
 * order.
 */
package com.velmera.common.device;

import android.content.pm.PackageInfo;

import java.util.List;

public interface CommonCustomController {

    /**
     * SDK是否支持个性化推荐广告
     */
    boolean isSupportPersonalized();

    /**
     * 是否可以使用READ_PHONE_STATE权限
     *
     */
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

    /**
     * Returns an array, unlike the single String from getDevImei, so an implementer can report
     * several values.
     */
    String[] getDevImeiList();

    /**
     * 是否可以使用访问IP地址
     */
    boolean isCanUseIP();

    /**
     * 获取当前设备IP地址
     */
    String getIP();

    /**
     * 获取当前设备经纬度
     */
    CommonLocation getLocation();
}
