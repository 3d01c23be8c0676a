/*
 * Turns the failed download task's dialog into a retry notice. It sets a fixed message, wires the
 * right button to RetryClickListenerV1 for this runnable, and shows the dialog again.
 */
package com.soldador.iwifi.data;

class RetryDialogRunnableV1 implements Runnable {
    final UpgradeManager.DownloadTask owner;

    RetryDialogRunnableV1(UpgradeManager.DownloadTask downloadTask) {
        owner = downloadTask;
    }

    @Override
    public void run() {
        owner.dialog.setMessageText("\u7531\u4e8e\u7f51\u7edc\u539f\u56e0\uff0c\u4e0b\u8f7d\u4e2d\u65ad,\u8bf7\u6253\u5f00\u7f51\u7edc\u91cd\u8bd5\uff01");
        owner.dialog.setRightButton("\u91cd\u8bd5", new RetryClickListenerV1(this));
        owner.dialog.show();
    }
}
