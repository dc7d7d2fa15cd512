/*
 * Small helpers: a null-or-empty string check, null-to-empty conversion, lenient int conversion
 * that falls back to 0 on bad input, and an adapter. The adapter exposes a VelmeraCustomController
 * through the CommonCustomController interface by forwarding each call to the wrapped controller.
 * It also converts the controller's location into the common location type.
 */
package com.velmera.utils;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.velmera.common.device.CommonCustomController;
import com.velmera.common.device.CommonLocation;
import com.velmera.sdk.VelmeraCustomController;
import com.velmera.sdk.VelmeraLocation;
import com.velmera.sdk.ICustomControl;

import java.util.List;

public class VelmeraUtils {

    public static boolean isValidString(String string) {
        // True only for a non-null string of at least one character; a whitespace-only string
        // counts as valid.
        return !TextUtils.isEmpty(string);
    }

    /**
     * Never returns null; a non-null input comes back as the same object.
     */
    public static String emptyIfNull(String string) {
        if (string == null) {
            string = "";
        }
        return string;
    }

    /**
     * Returns null for anything that is not an VelmeraCustomController, including null. Otherwise it
     * wraps it.
     */
    public static CommonCustomController getCommonController(ICustomControl controller) {
        if (!(controller instanceof VelmeraCustomController)) {
            return null;
        }

        final VelmeraCustomController customController = (VelmeraCustomController) controller;

        // Each method of the returned object asks the wrapped controller at call time, so no
        // answer is stored here.
        return new CommonCustomController() {


            @Override
            public boolean isCanUsePhoneState() {
                return customController.isCanUsePhoneState();
            }

            @Override
            public boolean isSupportPersonalized() {
                return customController.isSupportPersonalized();
            }

            @Override
            public boolean isCanUseLocation() {
                return customController.isCanUseLocation();
            }

            @Override
            public boolean isCanUseWifiState() {
                return customController.isCanUseWifiState();
            }

            @Override
            public boolean isCanUseOaid() {
                return customController.isCanUseOaid();
            }

            @Override
            public String getDevOaid() {
                return customController.getDevOaid();
            }

            @Override
            public boolean isCanUseAppList() {
                return customController.isCanUseAppList();
            }

            @Override
            public List<PackageInfo> getAppList() {
                return customController.getAppList();
            }

            @Override
            public boolean isCanUseAndroidId() {
                return customController.isCanUseAndroidId();
            }

            @Override
            public String getAndroidId() {
                return customController.getAndroidId();
            }

            @Override
            public boolean isCanUseMacAddress() {
                return customController.isCanUseMacAddress();
            }

            @Override
            public String getMacAddress() {
                return customController.getMacAddress();
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return customController.isCanUseWriteExternal();
            }

            @Override
            public boolean isCanUseShakeAd() {
                return customController.isCanUseShakeAd();
            }

            @Override
            public boolean isCanUseRecordAudio() {
                return customController.isCanUseRecordAudio();
            }

            @Override
            public String getDevImei() {
                return customController.getDevImei();
            }

            @Override
            public String[] getDevImeiList() {
                return customController.getDevImeiList();
            }

            @Override
            public boolean isCanUseIP() {
                return customController.isCanUseIP();
            }

            @Override
            public String getIP() {
                return customController.getIP();
            }

            @Override
            public CommonLocation getLocation() {
                // Only latitude and longitude are carried into the common location; a null
                // location from the controller stays null.
                VelmeraLocation adLocation = customController.getLocation();
                if (adLocation != null) {
                    double latitude = adLocation.getLatitude();
                    double longitude = adLocation.getLongitude();

                    return new CommonLocation.Builder(latitude, longitude).build();
                }

                return null;
            }

        };
    }

    public static int safeToInt(Object obj) {
        if (obj == null) {
            return 0;
        }

        int value = 0;

        try {
            // Integer is checked before Number, so boxed ints are unboxed directly. The Number
            // branch truncates other numbers, e.g. a Double 3.9 gives 3.
            if (obj instanceof Integer) {
                value = (int) obj;
            } else if (obj instanceof String) {
                // parseInt accepts only whole decimal numbers. "42" gives 42, while "4.2" or "abc"
                // throws, the exception is caught and 0 is kept.
                value = Integer.parseInt((String) obj);
            } else if (obj instanceof Number) {
                value = ((Number) obj).intValue();
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }

        // Any other type, such as a Boolean, matches no branch and returns 0.
        return value;
    }

    /**
     * A null or non-numeric string makes parseInt throw NumberFormatException, which is printed
     * and turned into 0. Callers cannot tell this from a real "0".
     */
    public static int safeToInt(String str) {
        int value = 0;

        try {
            value = Integer.parseInt(str);
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }

        return value;
    }
}
