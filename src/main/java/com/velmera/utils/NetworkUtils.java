/*
 * Reads the active network from ConnectivityManager, using the Application kept by
 * VelmeraSdkConfiguration, and maps it to a NetworkType. Any exception, such as a call made before
 * the Application is set, gives NETWORK_UNKNOWN instead of being thrown.
 */
package com.velmera.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velmera.sdk.VelmeraSdkConfiguration;

/**
 * The kind of the active connection, sent with every request.
 */
public class NetworkUtils {

    public enum NetworkType {
        NETWORK_WIFI,
        NETWORK_MOBILE,
        NETWORK_ETHERNET,
        NETWORK_UNKNOWN,
        NETWORK_NO
    }

    @SuppressWarnings("deprecation")
    public static NetworkType getNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) VelmeraSdkConfiguration.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // No active network, or one that is not yet connected, counts as NETWORK_NO.
            if (info == null || !info.isConnected()) {
                return NetworkType.NETWORK_NO;
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return NetworkType.NETWORK_WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                    return NetworkType.NETWORK_MOBILE;
                case ConnectivityManager.TYPE_ETHERNET:
                    return NetworkType.NETWORK_ETHERNET;
                // Every other transport type reported by the system falls through to here.
                default:
                    return NetworkType.NETWORK_UNKNOWN;
            }
        } catch (Exception e) {
            return NetworkType.NETWORK_UNKNOWN;
        }
    }
}
