/*
 * Posted by DownloadProgressListener.onProgress only when the rounded percent rises. It puts that
 * value, for example 37, into a fixed message on the progress dialog.
 */
package com.soldador.iwifi.data;

class ProgressUpdateRunnableV2 implements Runnable {
    final UpgradeManager2.DownloadProgressListener owner;
    final int percent;

    ProgressUpdateRunnableV2(UpgradeManager2.DownloadProgressListener owner, int percent) {
        this.owner = owner;
        this.percent = percent;
    }

    @Override
    public void run() {
        owner.dialog.setMessageText("\u5df2\u7ecf\u4e0b\u8f7d\u4e86" + percent + "%,\u8bf7\u8010\u5fc3\u7b49\u5f85...");
    }
}
