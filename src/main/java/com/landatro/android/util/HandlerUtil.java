/*
 * Queues runnables on the main thread through one shared Handler bound to the main looper.
 */
package com.landatro.android.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class HandlerUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void postOnMain(Runnable r) {
        MAIN.post(r);
    }
}
