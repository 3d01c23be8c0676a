/*
 * Reads the system connectivity, telephony and Wi-Fi services to tell whether a network is up and
 * what kind it is. It also reports the operator name and the device's Wi-Fi IPv4 address. Every
 * method returns false or an empty string, never null, when a service or the active network is
 * missing.
 */
package com.lorletec.android.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * 网络状态工具
 */
public class NetworkUtils {

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which every caller
        // treats as offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 当前有可用且已连接的网络
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Stricter than isNetworkConnected, because the network must also report itself available.
        return info != null && info.isAvailable() && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 连接类型：wifi、移动网络子类型名（如 LTE），无连接时为 ""
     */
    public static String getConnectionType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        String subtype = info.getSubtypeName();
        // Mobile networks report a subtype name such as LTE; when it is empty, the general type
        // name is used instead.
        return subtype == null || subtype.length() == 0 ? info.getTypeName() : subtype;
    }

    /**
     * 运营商名称，取不到时为 ""
     */
    public static String getServiceProvider(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // An empty operator name is returned unchanged; only null becomes "".
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /**
     * 本机在当前 Wi-Fi 中的 IP 地址（点分十进制），未连接时为 ""
     */
    public static String getLocalAddress(WifiManager wifiManager) {
        if (wifiManager == null || wifiManager.getConnectionInfo() == null) {
            return "";
        }
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        // Zero means no address is assigned.
        if (ip == 0) {
            return "";
        }
        // The int holds the first octet in its lowest byte, so 0x0100A8C0 prints as 192.168.0.1.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
