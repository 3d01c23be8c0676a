/*
 * Stores response text in one cache file per URL, named by StorageUtils.getMd5 of the URL inside
 * the location StorageUtils.getCacheFile picks, and reads it back. Both sides use UTF-8. Every
 * failure is logged and becomes a null read or a skipped write, so callers treat null as a cache
 * miss.
 */
package com.lorletec.android.lib.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 按 URL 缓存接口返回的文本，文件名为 URL 的 md5
 */
public class ConfigCacheUtil {

    public enum ConfigCacheModel {
        /**
         * 永不过期
         */
        CONFIG_CACHE_MODEL_FOREVER
    }

    /**
     * 读取缓存，没有缓存时返回 null
     */
    public static String getUrlCache(Context context, String url, ConfigCacheModel model) {
        if (url == null) {
            return null;
        }
        // The same URL string always maps to the same file, so setUrlCache for a URL replaces what
        // getUrlCache returns for it.
        File file = StorageUtils.getCacheFile(context, StorageUtils.getMd5(url));
        if (!file.isFile()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                StreamUtils.copy(in, out);
                // The whole file is collected as bytes before decoding, so a multibyte character
                // is never split across buffer reads.
                return out.toString("UTF-8");
            } finally {
                // The stream is closed on both the success path and the error path.
                in.close();
            }
        } catch (IOException e) {
            Logger.error("ConfigCacheUtil", "read cache failed: " + url, e);
            return null;
        }
    }

    public static void setUrlCache(Context context, String data, String url) {
        if (data == null || url == null) {
            return;
        }
        File file = StorageUtils.getCacheFile(context, StorageUtils.getMd5(url));
        try {
            // Creates the cache directory on the first write; mkdirs does nothing if it already
            // exists.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // Opens without append, so any earlier cache for this URL is overwritten, not
            // extended.
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Logger.error("ConfigCacheUtil", "write cache failed: " + url, e);
        }
    }
}
