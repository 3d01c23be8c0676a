/*
 * Checks degree values and converts a longitude/latitude pair from one map coordinate system to
 * another using fixed trigonometric offsets.
 */
package com.lorletec.android.lib.utils;

/**
 * 经纬度工具
 */
public class CoordinateUtils {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * 非 0 且在 [-180, 180] 之内
     */
    public static boolean isValidDegree(double degree) {
        // Zero is rejected as well as NaN; infinities fail the abs check, and the same ±180 range
        // applies to latitude and longitude alike.
        return degree != 0 && !Double.isNaN(degree) && Math.abs(degree) <= 180;
    }

    /**
     * 能解析为数字且是有效的度数
     */
    public static boolean isValidCoordinate(String degree) {
        if (StringUtils.isEmpty(degree)) {
            return false;
        }
        try {
            // Surrounding spaces are trimmed, so " 116.3 " is valid while "0" and "abc" are not.
            return isValidDegree(Double.parseDouble(degree.trim()));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 高德（GCJ-02）坐标转百度（BD-09）坐标，返回 {经度, 纬度}
     */
    public static double[] toBaiduCoordinate(double lon, double lat) {
        // The point is turned into polar form, its radius and angle are nudged, and it is
        // converted back and shifted; the array holds longitude then latitude, the same order as
        // the arguments.
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * X_PI);
        return new double[]{z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006};
    }
}
