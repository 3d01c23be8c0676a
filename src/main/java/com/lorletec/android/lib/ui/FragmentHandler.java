/*
 * Relays each message this Handler receives to the owning BaseFragment's handleMessage, which does
 * all the actual handling.
 */
package com.lorletec.android.lib.ui;

import android.os.Handler;
import android.os.Message;

class FragmentHandler extends Handler {

    final BaseFragment fragment;

    FragmentHandler(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public void handleMessage(Message msg) {
        fragment.handleMessage(msg);
    }

}
