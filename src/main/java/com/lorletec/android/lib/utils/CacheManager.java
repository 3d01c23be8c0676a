/*
 * Holds one append-mode log file for the whole process, which Logger writes into. Every method is
 * synchronized on the class, so lines from different threads do not interleave. init may be called
 * again to switch files, release closes the file, and while no file is open, writes are silently
 * dropped.
 */
package com.lorletec.android.lib.utils;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志文件缓存：init 之后 Logger 的输出追加到给定文件，release 关闭文件
 */
public class CacheManager {

    private static PrintWriter writer = null;

    public static synchronized void init(String logFilePath) {
        // Closing any current file first means calling init twice never leaves an earlier writer
        // open.
        release();
        try {
            writer = new PrintWriter(new FileWriter(logFilePath, true));
        } catch (IOException e) {
            Log.e("CacheManager", "cannot open " + logFilePath, e);
            // If the file cannot be opened, logging falls back to Logcat only.
            writer = null;
        }
    }

    static synchronized void write(String level, String tag, String msg, Throwable tr) {
        if (writer == null) {
            return;
        }
        // Each line is a timestamp with milliseconds followed by level/tag: message; a throwable's
        // stack trace follows on the next lines.
        writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date())
                + " " + level + "/" + tag + ": " + msg);
        if (tr != null) {
            tr.printStackTrace(writer);
        }
        // Flushing after every entry keeps the file complete even if release is never called.
        writer.flush();
    }

    public static synchronized void release() {
        if (writer != null) {
            writer.close();
            writer = null;
        }
    }
}
