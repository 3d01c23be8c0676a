/*
 * Compresses a bitmap into a file at quality 100 and reports whether it was written. A failure to
 * open the file is logged and returns false, and the stream is closed in every case.
 */
package com.landatro.android.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers.
 */
public class BitmapUtil {

    /**
     * Writes the bitmap to the path; returns false when it could not be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // 100 is the top of the 0 to 100 quality range; lossless PNG ignores it. The result of
            // compress is passed straight back.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            Log.e("BitmapUtil", "can't save " + path, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
