/*
 * Posted by UpgradeManager2.DownloadProgressListener.onFinish to a main-looper handler. It shows a
 * fixed toast through the application context and replaces the progress dialog's text with a fixed
 * message.
 */
package com.soldador.iwifi.data;

import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.util.ToastUtil;

class DownloadCompleteRunnableV2 implements Runnable {
    final UpgradeManager2.DownloadProgressListener owner;

    DownloadCompleteRunnableV2(UpgradeManager2.DownloadProgressListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ToastUtil.showToastText(LorletecApplication.getInstance().getApplicationContext(), "\u4e0b\u8f7d\u5b8c\u6210");
        owner.dialog.setMessageText("\u4e0b\u8f7d\u5b8c\u6210\uff0c\u51c6\u5907\u6267\u884c\u5b89\u88c5\uff0c\u8bf7\u7b49\u5f85...");
    }
}
