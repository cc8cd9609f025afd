/*
 * Reports, from the active network, whether the device is online and whether that connection
 * counts as fast. Both public checks go through getNetworkInfo and treat a null result as offline;
 * isConnectedFast then passes the network's type and subtype to isFast, which accepts Wi-Fi and
 * Ethernet outright and judges mobile links by their radio subtype. Nothing is cached, so each
 * call reads the current state.
 */
package com.prisavan.ground.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Purpose - Tells whether the device is online, and whether the connection is fast (Wi-Fi,
 * Ethernet, or mobile 3G or better)
 */
@SuppressWarnings("deprecation")
public class NetworkUtils {

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service gives null, the same as having no active network, so
        // callers never need to tell the two apart.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnectedFast(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // The connected check runs before isFast, so a network that is present but still
        // connecting or disconnected is never reported as fast.
        return info != null && info.isConnected() && isFast(info.getType(), info.getSubtype());
    }

    private static boolean isFast(int type, int subType) {
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            return true;
        }
        // Any other type, such as Bluetooth tethering or a VPN, is reported as slow.
        if (type != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        // The listed subtypes are 3G-class and newer; GPRS, EDGE, CDMA, 1xRTT, IDEN, unknown and
        // any other subtype fall to the default and count as slow.
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return true;
            default:
                return false;
        }
    }
}
