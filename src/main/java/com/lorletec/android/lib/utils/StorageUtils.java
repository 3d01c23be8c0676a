/*
 * Picks where the app keeps cache files and reports storage facts on both older and newer Android
 * releases. getCacheFile and getCacheDirectory use the external cache directory from
 * getDiskCacheDir when external storage is mounted or not removable, and the internal cache
 * directory otherwise. getDiskCacheDir first tries the platform external cache directory and
 * otherwise builds the path by hand and creates it. VersionUtils checks choose between newer and
 * older APIs for free space and removability.
 */
package com.lorletec.android.lib.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 手机存储与缓存相关工具
 */
@TargetApi(9)
public class StorageUtils {

    /**
     * 检查SDCard是否塞入到手机中
     */
    public static boolean isSdCardMounted() {
        String sdcard = Environment.MEDIA_MOUNTED;
        Boolean sd_card_existence = Environment.getExternalStorageState().equals(sdcard);
        return sd_card_existence;
    }

    // 获取指定路径所在分区的可用空间（字节）
    public static long getUsableSpace(File path) {
        if (VersionUtils.hasGingerbread()) {
            return path.getUsableSpace();
        }
        StatFs stats = new StatFs(path.getPath());
        // Older API path: free bytes are block size times available blocks. Each factor is cast to
        // long first so the product cannot overflow int, e.g. 4096 × 1,000,000 = 4,096,000,000.
        return (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
    }

    public static File getDiskCacheDir(Context context) {
        File dir = null;
        if (VersionUtils.hasFroyo()) {
            dir = context.getExternalCacheDir();
            if (dir != null) {
                return dir;
            }
        }
        // 无法直接获取外部缓存目录时，手动拼接外部存储上的缓存路径
        final String cachePath = "/Android/data/" + context.getPackageName() + "/cache/";
        dir = new File(PathUtils.getExternalStoragePath() + cachePath);
        if (!dir.exists() || !dir.isDirectory()) {
            // Created only when missing; the result of mkdirs is not checked.
            dir.mkdirs();
        }
        return dir;
    }

    public static boolean isExternalStorageRemovable() {
        if (VersionUtils.hasGingerbread()) {
            return Environment.isExternalStorageRemovable();
        }
        // Removability can't be queried here, so storage counts as removable, and getCacheFile
        // then uses external storage only when it is mounted.
        return true;
    }

    /**
     * 获取md5数据
     */
    public static String getMd5(String key) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHex(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            // The fallback key is the decimal hashCode, which is shorter than a digest and may be
            // negative.
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    private static String bytesToHex(byte[] bytes) {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; ++i) {
            // Masking with 0xFF turns a negative byte such as -1 into "ff" rather than "ffffffff".
            // A lone digit gets a leading zero so every byte yields two characters, 32 in all for
            // MD5.
            final String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                builder.append('0');
            }
            builder.append(hex);
        }
        return builder.toString();
    }

    public static File getCacheFile(Context context, String cacheFileName) {
        String cachePath;
        // A non-removable volume counts as usable even when the mount check fails; otherwise the
        // internal cache directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !isExternalStorageRemovable()) {
            cachePath = getDiskCacheDir(context).getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        final File cacheFile = new File(cachePath + File.separator + cacheFileName);
        return cacheFile;
    }

    public static File getCacheDirectory(Context context) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !isExternalStorageRemovable()) {
            cachePath = getDiskCacheDir(context).getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        final File cacheFile = new File(cachePath);
        return cacheFile;
    }

    public static int getMemoryClass2(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    }

}
