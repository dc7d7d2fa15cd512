/*
 * Stand-in for the relocated third-party OAID helper (com.velmera.common.device.oaid.sm.oaid),
 * which no registry serves. The OAID comes from a device vendor's identifier service; without one
 * this answers empty. ANDROID_ID is read from Settings.Secure.
 */
package com.velmera.common.device.oaid.sm.oaid;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdentifier {

    public static String getOAID(Context context) {
        // Always empty here, even on a device whose vendor service would give an OAID.
        return "";
    }

    public static String getAndroidID(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}
