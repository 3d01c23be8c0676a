/*
 * Each getter tries a direct Number or Boolean read first, then parses the trimmed text. Any
 * exception, including the one caused by null text, yields the default.
 */
package com.landatro.javase.util;

/**
 * Converts a raw value (a Number, Boolean, CharSequence or null) to a typed value, falling back to
 * the default when it cannot.
 */
public class DataUtil {

    /**
     * Null stays null, so the parse calls throw and the caller falls back to its default.
     */
    private static String text(Object o) {
        return o == null ? null : o.toString().trim();
    }

    public static int getInt(Object o) {
        return getInt(o, 0);
    }

    public static int getInt(Object o, int defaultValue) {
        // Numbers narrow as Java does, so 3.9 gives 3.
        if (o instanceof Number) return ((Number) o).intValue();
        try {
            return Integer.parseInt(text(o));
        } catch (Exception e) {
            // The second try accepts decimals and exponents: "3.7" gives 3, "1e3" gives 1000, and
            // "3000000000" clamps to 2147483647, as a double-to-int cast does.
            try {
                return (int) Double.parseDouble(text(o));
            } catch (Exception e2) {
                return defaultValue;
            }
        }
    }

    public static long getLong(Object o, long defaultValue) {
        if (o instanceof Number) return ((Number) o).longValue();
        try {
            return Long.parseLong(text(o));
        } catch (Exception e) {
            try {
                return (long) Double.parseDouble(text(o));
            } catch (Exception e2) {
                return defaultValue;
            }
        }
    }

    public static double getDouble(Object o, double defaultValue) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            return Double.parseDouble(text(o));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static float getFloat(Object o, float defaultValue) {
        if (o instanceof Number) return ((Number) o).floatValue();
        try {
            return Float.parseFloat(text(o));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static byte getByte(Object o, byte defaultValue) {
        // There is no decimal fallback here. "200" is out of byte range and gives the default,
        // while the Integer 200 narrows to -56.
        if (o instanceof Number) return ((Number) o).byteValue();
        try {
            return Byte.parseByte(text(o));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Boolean as is; a number is true when not 0; "true"/"false" ignoring case.
     */
    public static boolean getBoolean(Object o, boolean defaultValue) {
        if (o instanceof Boolean) return (Boolean) o;
        // This goes through intValue, so 0.5 counts as false.
        if (o instanceof Number) return ((Number) o).intValue() != 0;
        String s = text(o);
        if ("true".equalsIgnoreCase(s)) return true;
        if ("false".equalsIgnoreCase(s)) return false;
        return defaultValue;
    }

    public static String getString(Object o, String defaultValue) {
        // Unlike the other getters, this neither trims nor parses; any non-null object gives its
        // toString.
        return o == null ? defaultValue : o.toString();
    }
}
