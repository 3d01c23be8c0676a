/*
 * Keeps an application context and records each monitor request by logging the package name and
 * uid.
 */
package com.lorletec.android.lib.watcher;

import android.content.Context;

import com.lorletec.android.lib.utils.Logger;

/**
 * 应用监视器：记录被监视的用户
 */
public class Watcher {

    private final Context context;

    public Watcher(Context context) {
        // Falls back to the given context when it has no application context.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public void createAppMonitor(String uid) {
        Logger.debug("Watcher", "monitor " + context.getPackageName() + " for uid " + uid);
    }
}
