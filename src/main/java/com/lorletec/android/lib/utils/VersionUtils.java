/*
 * Compares the running SDK level with the fixed API levels 8 and 9.
 */
package com.lorletec.android.lib.utils;

import android.os.Build;

/**
 * 系统版本判断
 */
public class VersionUtils {

    public static boolean hasFroyo() {
        return Build.VERSION.SDK_INT >= 8;
    }

    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= 9;
    }
}
