/*
 * Copies an input stream into an output stream in 4 KB chunks.
 */
package com.lorletec.android.lib.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流工具
 */
public class StreamUtils {

    /**
     * 复制到输入流结束，返回复制的字节数
     */
    public static int copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int total = 0;
        int n;
        // Neither stream is closed, so the caller owns both; an input already at its end returns 0
        // after only flushing out.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        out.flush();
        return total;
    }
}
