/*
 * Runnable that shows a fixed toast and then sets a fixed message on the owning progress
 * listener's dialog. The toast uses the application context rather than an activity. Because it
 * updates a dialog view, it has to run on the main thread.
 */
package com.soldador.iwifi.data;

import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.util.ToastUtil;

class DownloadCompleteRunnableV1 implements Runnable {
    final UpgradeManager.DownloadProgressListener owner;

    DownloadCompleteRunnableV1(UpgradeManager.DownloadProgressListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ToastUtil.showToastText(LorletecApplication.getInstance().getApplicationContext(), "\u4e0b\u8f7d\u5b8c\u6210");
        owner.dialog.setMessageText("\u4e0b\u8f7d\u5b8c\u6210\uff0c\u51c6\u5907\u6267\u884c\u5b89\u88c5\uff0c\u8bf7\u7b49\u5f85...");
    }
}
