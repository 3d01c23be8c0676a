/*
 * Checks a remote JSON file for a version code newer than the installed package, and picks cache
 * directories for the upgrade downloads. checkUpdate reads the whole response, parses it and
 * compares version codes. Any failure leaves the default info. getDirectory prefers external cache
 * and falls back to internal cache.
 */
package com.landatro.android.util;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * Version check and download directories for the upgrade tasks.
 */
public class UpdateUtil {

    public static class UpdateInfo {
        public boolean hasNewVersion;
        public String description;
        public String downloadUrl;
    }

    /**
     * Reads {"versionCode":n,"description":"...","downloadUrl":"..."} from the url; there is a new
     * version when versionCode is above the installed one. A failed check reports no new version.
     */
    public static UpdateInfo checkUpdate(Context context, String url) {
        // These defaults stand if anything below throws: no new version, a null description and a
        // null url.
        UpdateInfo info = new UpdateInfo();
        try {
            InputStream in = new URL(url).openStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // Decoded as UTF-8. getIntValue gives 0 for a missing versionCode, so a reply without
            // one never reports an update.
            JSONObject json = JSON.parseObject(out.toString("UTF-8"));
            int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            info.hasNewVersion = json.getIntValue("versionCode") > installed;
            info.description = json.getString("description");
            info.downloadUrl = json.getString("downloadUrl");
        } catch (Exception e) {
            Log.e("UpdateUtil", "check update failed: " + url, e);
        }
        return info;
    }

    /**
     * A named directory under the external cache dir (readable by the package installer), or under
     * the internal cache dir when there is no external storage.
     */
    public static File getDirectory(Context context, String name) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, name);
        // The result of mkdirs is ignored; it is false when the directory already exists, which is
        // the usual case.
        dir.mkdirs();
        return dir;
    }
}
