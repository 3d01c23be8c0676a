/*
 * Returns the external storage root, or an empty string when the card is not mounted.
 */
package com.lorletec.android.lib.utils;

import android.os.Environment;

/**
 * 外部存储路径
 */
public class PathUtils {

    /**
     * 外部存储根目录（不带结尾的 /）
     */
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 存储卡已挂载时返回其根目录，否则返回 ""
     */
    public static String getStorageRoot() {
        // Any exception from the mount check or the path lookup is swallowed, so callers always
        // get a string, with empty meaning no usable storage.
        try {
            if (StorageUtils.isSdCardMounted()) {
                return getExternalStoragePath();
            }
        } catch (Exception e) {
            // fall through
        }
        return "";
    }
}
