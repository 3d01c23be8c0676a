/*
 * Starts the held download task with the update's download URL when a dialog button wired to this
 * listener is clicked. The button index is never checked.
 */
package com.landatro.android.util;

import android.content.DialogInterface;

class UpgradeClickListener implements DialogInterface.OnClickListener{

    final UpgradeCheckTask upgradeCheckTask;
    final UpdateUtil.UpdateInfo info;

    UpgradeClickListener(UpgradeCheckTask upgradeCheckTask, UpdateUtil.UpdateInfo info){
        this.upgradeCheckTask = upgradeCheckTask;
        this.info = info;
    }

    public void onClick(DialogInterface dialog, int which){
        // 下载更新
        upgradeCheckTask.downloadTask.execute(new String[]{info.downloadUrl});
    }
}
