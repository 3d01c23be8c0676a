/*
 * String checks that accept null, plus conversion between plain SSIDs and the double-quoted form
 * used in Wi-Fi configuration.
 */
package com.lorletec.android.lib.utils;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * 非 null 且去掉首尾空白后不为空
     */
    public static boolean isValid(String s) {
        // Unlike isEmpty, a string of only spaces such as "  " does not count as valid.
        return s != null && s.trim().length() > 0;
    }

    /**
     * 只由数字组成
     */
    public static boolean isNumeric(String s) {
        if (isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            // Character.isDigit also accepts non-ASCII digits, while signs and decimal points
            // fail, so "-1" and "1.5" return false.
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String getString(String s, String defaultVal) {
        return s == null ? defaultVal : s;
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        // Two nulls are equal; a null and any string are not.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * 去掉 SSID 两端的双引号；null 返回 ""
     */
    public static String normalize(String ssid) {
        if (ssid == null) {
            return "";
        }
        // Only a value quoted at both ends loses its quotes; a lone quote character or a quote at
        // one end only is left as is.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * WifiConfiguration.SSID 需要的带双引号的形式
     */
    public static String toConfigSsid(String ssid) {
        // Normalising first means an SSID that already has quotes does not get a second pair.
        return "\"" + normalize(ssid) + "\"";
    }
}
