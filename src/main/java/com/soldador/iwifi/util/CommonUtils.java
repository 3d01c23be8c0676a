/*
 * Small independent helpers for screen units, installed-package checks, splitting key-value text,
 * closing streams and sizing dialogs. setDialogWidth builds on getScreenWidth; the others stand
 * alone.
 */
package com.soldador.iwifi.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

import java.io.Closeable;
import java.util.HashMap;
import java.util.Map;

/**
 * 通用的工具方法
 */
public class CommonUtils {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest for positive values: at density 1.5, 11 dp
        // is 16.5 and becomes 17.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        // This is the width in pixels for the current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * True when the package is installed.
     */
    public static boolean isPackageUsable(Context context, String packageName) {
        try {
            // A missing package throws NameNotFoundException, caught below as false.
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Splits "k=v&k=v" style text into a map. Example: ("a=1&b=2", "&", "=") gives {a=1, b=2};
     * a pair without the separator is skipped. Null or empty text gives an empty map.
     */
    public static Map<String, String> parseToMap(String text, String pairSeparator, String kvSeparator) {
        Map<String, String> map = new HashMap<String, String>();
        if (TextUtils.isEmpty(text)) {
            return map;
        }
        // Pattern.quote makes separators such as "|" or "." split literally rather than as regex;
        // only the text's outer ends are trimmed here.
        for (String pair : text.trim().split(java.util.regex.Pattern.quote(pairSeparator))) {
            int index = pair.indexOf(kvSeparator);
            // The test index > 0 also skips an empty key such as "=5". A later duplicate wins
            // ("a=1&a=2" gives a=2), and "a=b=c" gives a mapped to "b=c".
            if (index > 0) {
                map.put(pair.substring(0, index).trim(), pair.substring(index + kvSeparator.length()).trim());
            }
        }
        return map;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Makes a shown dialog 85% of the screen width.
     */
    public static void setDialogWidth(Activity activity, Dialog dialog) {
        Window window = dialog.getWindow();
        // A dialog without a window is left as it is.
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // Example: a 1080-pixel-wide screen gives 918.
        lp.width = (int) (getScreenWidth(activity) * 0.85f);
        // Only the width changes; the other attributes are written back as read.
        window.setAttributes(lp);
    }
}
