/*
 * Reports the current connection's kind and, on Wi-Fi, its signal strength as short strings.
 * getNetworkClass reads the active network from ConnectivityManager and maps a mobile subtype to a
 * generation label. getRSSI calls getNetworkClass first and reads WifiManager only when the answer
 * is "WIFI". Both methods are static and keep no state.
 */
package com.dalnenex.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class DeviceInfoUtility {

    /** The kind of connection in use: "WIFI", "2G", "3G", "4G", "5G" or "NONE". */
    public static String getNetworkClass(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // With no ConnectivityManager, no active network, or a network that is not connected, the
        // answer is "NONE", so a dropped link never reaches the subtype switch.
        if (info == null || !info.isConnected()) return "NONE";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "WIFI";
        // Any active type other than Wi-Fi comes here, not only mobile ones. Each subtype that is
        // not listed, such as UMTS, HSPA or an unknown subtype, falls to the default "3G".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "3G";
        }
    }

    /** The Wi-Fi signal level in dBm, or "" off Wi-Fi. */
    public static String getRSSI(Context context) {
        if (!"WIFI".equals(getNetworkClass(context))) return "";
        // WifiManager is taken from the application context, so the manager does not hold the
        // context the caller passed in.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getRssi gives dBm as a negative number, so a strong signal reads like "-50" and a weak
        // one like "-85".
        return wifi == null ? "" : String.valueOf(wifi.getConnectionInfo().getRssi());
    }
}
