/*
 * Posted by UpgradeManager2.DownloadProgressListener.onError to the main thread. It only shows a
 * fixed toast; the progress dialog text and the task's result are left untouched.
 */
package com.soldador.iwifi.data;

import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.util.ToastUtil;

class NetworkErrorRunnableV2 implements Runnable {
    final UpgradeManager2.DownloadProgressListener owner;

    NetworkErrorRunnableV2(UpgradeManager2.DownloadProgressListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ToastUtil.showToastText(LorletecApplication.getInstance().getApplicationContext(), "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
    }
}
