/*
 * Every call logs to Logcat at the matching priority and hands the same entry to CacheManager,
 * which writes it only while a log file is open. Both log overloads use debug level, and e is an
 * alias for error.
 */
package com.lorletec.android.lib.utils;

import android.util.Log;

/**
 * 日志工具：输出到 android.util.Log，CacheManager 初始化后同时写入日志文件
 */
public class Logger {

    public static void debug(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(tag, String.valueOf(msg));
        CacheManager.write("D", tag, msg, null);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg, Throwable tr) {
        Log.d(tag, String.valueOf(msg), tr);
        CacheManager.write("D", tag, msg, tr);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        CacheManager.write("I", tag, msg, null);
    }

    public static void error(String tag, String msg) {
        // Passes a null throwable, so no stack trace is written.
        error(tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
        CacheManager.write("E", tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        error(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }
}
