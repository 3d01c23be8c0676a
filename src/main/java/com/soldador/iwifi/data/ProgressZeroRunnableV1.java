/*
 * Sets the owner's dialog to a fixed message that already contains 0%. It needs no percent
 * argument.
 */
package com.soldador.iwifi.data;

class ProgressZeroRunnableV1 implements Runnable {
    final UpgradeManager.DownloadProgressListener owner;

    ProgressZeroRunnableV1(UpgradeManager.DownloadProgressListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.dialog.setMessageText("\u5df2\u7ecf\u4e0b\u8f7d\u4e860%,\u8bf7\u8010\u5fc3\u7b49\u5f85...");
    }
}
