/*
 * Streams a URL's body into a file in 8 KB chunks. An optional StreamInterceptor sees the size
 * first and then each running total, and can cancel at either point. The parent directory is
 * created when missing. The return value is the number of bytes written, which after a cancel is
 * less than the whole and leaves a partial file.
 */
package com.landatro.javase.http;

import com.landatro.javase.util.StreamInterceptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the content of a URL to a file.
 */
public class URLUtil {

    public static long saveContent(String url, File file) throws IOException {
        return saveContent(url, file, null);
    }

    /**
     * The interceptor gets the total size first, then the bytes written so far after each chunk;
     * when it returns false the download stops. Returns the bytes written.
     */
    public static long saveContent(String url, File file, StreamInterceptor interceptor) throws IOException {
        URLConnection conn = new URL(url).openConnection();
        // getContentLength is -1 when the server sends no length. A false here returns 0 before
        // any directory or file is created.
        if (interceptor != null && !interceptor.onTotalSize(conn.getContentLength())) {
            return 0;
        }
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(file);
        long total = 0;
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                total += n;
                if (interceptor != null && !interceptor.onProgress(total)) {
                    break;
                }
            }
        } finally {
            out.close();
            in.close();
        }
        return total;
    }
}
