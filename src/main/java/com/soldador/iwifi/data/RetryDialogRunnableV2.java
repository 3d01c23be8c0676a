/*
 * Posted 200 ms after an ApkDownloadTask ends with result 2. It reuses the task's prompt dialog to
 * report a network interruption and adds a retry button bound to a new task.
 */
package com.soldador.iwifi.data;

class RetryDialogRunnableV2 implements Runnable {
    final UpgradeManager2.ApkDownloadTask owner;

    RetryDialogRunnableV2(UpgradeManager2.ApkDownloadTask apkDownloadTask) {
        owner = apkDownloadTask;
    }

    @Override
    public void run() {
        owner.dialog.setMessageText("由于网络原因，下载中断,请打开网络重试！");
        owner.dialog.setRightButton("重试", new RetryClickListenerV2(this));
        owner.dialog.show();
    }
}
