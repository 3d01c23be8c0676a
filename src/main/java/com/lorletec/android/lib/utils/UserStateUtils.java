/*
 * Answers questions about the current default network from its NetworkCapabilities; a null
 * context, a missing connectivity service or no active network makes both checks return false.
 */
package com.lorletec.android.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * 用户当前连接状态
 */
public class UserStateUtils {

    private static NetworkCapabilities getActiveCapabilities(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetwork and getNetworkCapabilities need API level 23 or later.
        Network network = cm == null ? null : cm.getActiveNetwork();
        return network == null ? null : cm.getNetworkCapabilities(network);
    }

    /**
     * 当前网络已通过认证（放行），可以访问互联网
     */
    public static boolean isClearance(Context context) {
        NetworkCapabilities caps = getActiveCapabilities(context);
        // The system sets VALIDATED once its own internet check through this network succeeds, so
        // a Wi-Fi network still behind a login page reports false.
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    /**
     * 用户当前通过 Wi-Fi 热点上网
     */
    public static boolean isWifiPointUser(Context context) {
        NetworkCapabilities caps = getActiveCapabilities(context);
        // True for any Wi-Fi transport, whether or not it has been validated.
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }
}
