/*
 * Compresses a byte array into gzip format fully in memory.
 */
package com.lorletec.android.lib.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * gzip 压缩
 */
public class GzipUtils {

    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gos = new GZIPOutputStream(bos);
        try {
            gos.write(data);
        } finally {
            // Closing writes the gzip trailer into bos, so the bytes are read only after close; an
            // empty input still yields a valid header and trailer.
            gos.close();
        }
        return bos.toByteArray();
    }
}
