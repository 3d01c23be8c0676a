/*
 * Runnable that shows one fixed toast through the application context. The owner listener is
 * stored but not read in run, so the dialog text is left unchanged.
 */
package com.soldador.iwifi.data;

import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.util.ToastUtil;

class NetworkErrorRunnableV1 implements Runnable {
    final UpgradeManager.DownloadProgressListener owner;

    NetworkErrorRunnableV1(UpgradeManager.DownloadProgressListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ToastUtil.showToastText(LorletecApplication.getInstance().getApplicationContext(), "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
    }
}
