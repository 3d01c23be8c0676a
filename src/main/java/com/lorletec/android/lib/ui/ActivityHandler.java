/*
 * Relays each message this Handler receives to the owning BaseActivity's handleMessage, which does
 * all the actual handling.
 */
package com.lorletec.android.lib.ui;

import android.os.Handler;
import android.os.Message;

class ActivityHandler extends Handler {

    final BaseActivity activity;

    ActivityHandler(BaseActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        activity.handleMessage(msg);
    }
}
