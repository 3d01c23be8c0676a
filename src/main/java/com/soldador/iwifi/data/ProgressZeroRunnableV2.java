/*
 * Posted by DownloadProgressListener.onStart. It sets the progress dialog to a fixed message that
 * already contains 0%.
 */
package com.soldador.iwifi.data;

class ProgressZeroRunnableV2 implements Runnable {
    final UpgradeManager2.DownloadProgressListener owner;

    ProgressZeroRunnableV2(UpgradeManager2.DownloadProgressListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.dialog.setMessageText("\u5df2\u7ecf\u4e0b\u8f7d\u4e860%,\u8bf7\u8010\u5fc3\u7b49\u5f85...");
    }
}
