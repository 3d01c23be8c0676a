/*
 * Answers Wi-Fi questions for the app: whether an SSID belongs to the operator's hotspots, whether
 * the link is up, the phone's MAC, the gateway address, the signal level, the device id and a scan
 * result's security class. Methods that take a WifiManager accept null and fall back to the
 * application's system service through manager(), so callers without a Context can still use them.
 * Several public methods are one-line aliases of another, so each behaves exactly like the method
 * it calls.
 */
package com.soldador.iwifi.util;

import android.content.Context;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.entity.WifiItem;

import java.util.Locale;

/**
 * Wi-Fi helpers. A null WifiManager is taken from the application.
 */
public class WifiUtils {

    /**
     * SSID prefixes of the operator's own hotspots (i.WiFi / iwifi-…), compared without case.
     */
    private static final String[] OWN_SSID_PREFIXES = {"iwifi", "i.wifi"};

    /**
     * Any caller may pass null; the service is then looked up through
     * LorletecApplication.getInstance(), which must already exist.
     */
    private static WifiManager manager(WifiManager wifiManager) {
        if (wifiManager != null) {
            return wifiManager;
        }
        return (WifiManager) LorletecApplication.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * True when the SSID, quoted or not, is one of the operator's own hotspots.
     */
    public static boolean matchesSsidRule(String ssid) {
        // Quotes are stripped first because WifiInfo reports SSIDs wrapped in double quotes.
        // Example: "\"iwifi-acct\"" becomes "iwifi-acct", which starts with "iwifi" and matches.
        String s = stripQuotes(ssid);
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        // Locale.US keeps lower-casing stable on devices whose default locale changes letter case
        // differently.
        s = s.toLowerCase(Locale.US);
        for (String prefix : OWN_SSID_PREFIXES) {
            if (s.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOwnHotspot(String ssid) {
        return matchesSsidRule(ssid);
    }

    /**
     * Connected, or still obtaining an address but with a nonzero IP.
     */
    public static boolean isWifiConnected(WifiInfo info) {
        if (info == null) {
            return false;
        }
        // The supplicant state is mapped to a DetailedState. OBTAINING_IPADDR counts as connected
        // only once an address is set, because the address stays 0 until DHCP finishes.
        DetailedState state = WifiInfo.getDetailedStateOf(info.getSupplicantState());
        return state == DetailedState.CONNECTED
                || (state == DetailedState.OBTAINING_IPADDR && info.getIpAddress() != 0);
    }

    /**
     * Removes one pair of surrounding double quotes. Example: "\"iwifi\"" becomes "iwifi".
     */
    public static String stripQuotes(String ssid) {
        // The length check stops a lone quote character from being cut down to an empty string.
        // "\"" has length 1 and is returned unchanged, and only one outer pair is removed.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static String trimSsid(String ssid) {
        return stripQuotes(ssid);
    }

    /**
     * 手机的mac地址 (the phone's own Wi-Fi MAC); null when unknown.
     */
    public static String getConnectedMac(WifiManager wifiManager) {
        // Returns null rather than throwing when no WifiManager can be found.
        WifiManager wm = manager(wifiManager);
        if (wm == null) {
            return null;
        }
        WifiInfo info = wm.getConnectionInfo();
        return info != null ? info.getMacAddress() : null;
    }

    public static String getMacAddress(WifiManager wifiManager) {
        return getConnectedMac(wifiManager);
    }

    /**
     * The DHCP gateway as dotted IPv4, or "" when there is none.
     */
    @SuppressWarnings("deprecation")
    public static String getGatewayAddress(WifiManager wifiManager) {
        WifiManager wm = manager(wifiManager);
        if (wm == null || wm.getDhcpInfo() == null || wm.getDhcpInfo().gateway == 0) {
            return "";
        }
        int ip = wm.getDhcpInfo().gateway;
        // DhcpInfo keeps the address in little-endian order.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
                + ((ip >> 24) & 0xFF);
    }

    public static String getGatewayIp(WifiManager wifiManager) {
        return getGatewayAddress(wifiManager);
    }

    /**
     * 0 (no signal) to 4.
     */
    public static int getSignalLevel(int rssi) {
        // Five levels give results 0 to 4; getSignalLevelWithMax allows any other count.
        return getSignalLevelWithMax(rssi, 5);
    }

    @SuppressWarnings("deprecation")
    public static int getSignalLevelWithMax(int rssi, int levels) {
        return WifiManager.calculateSignalLevel(rssi, levels);
    }

    /**
     * The device id, or null where it cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            // Any exception, such as a SecurityException when the phone-state permission is
            // missing, makes this return null.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm != null ? tm.getDeviceId() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * WifiItem.SECURITY_* from the scan result's capabilities.
     */
    public static int getScanResultSecurity(ScanResult result) {
        // The order of the tests matters: a string containing both EAP and PSK counts as EAP, and
        // WEP is tested first. Example: "[WPA2-PSK-CCMP][ESS]" gives SECURITY_PSK. SAE is grouped
        // with PSK, and null capabilities give SECURITY_NONE.
        String cap = result.capabilities == null ? "" : result.capabilities;
        if (cap.contains("WEP")) {
            return WifiItem.SECURITY_WEP;
        } else if (cap.contains("EAP")) {
            return WifiItem.SECURITY_EAP;
        } else if (cap.contains("PSK") || cap.contains("SAE")) {
            return WifiItem.SECURITY_PSK;
        }
        return WifiItem.SECURITY_NONE;
    }
}
