/*
 * Writes a percent into a fixed message on the owner's dialog. The value is captured when the
 * runnable is built, so each post shows the percent from its own moment.
 */
package com.soldador.iwifi.data;

class ProgressUpdateRunnableV1 implements Runnable {
    final UpgradeManager.DownloadProgressListener owner;
    final int percent;

    ProgressUpdateRunnableV1(UpgradeManager.DownloadProgressListener owner, int percent) {
        this.owner = owner;
        this.percent = percent;
    }

    @Override
    public void run() {
        owner.dialog.setMessageText("\u5df2\u7ecf\u4e0b\u8f7d\u4e86" + percent + "%,\u8bf7\u8010\u5fc3\u7b49\u5f85...");
    }
}
