/*
 * Retry button handler. It builds a fresh UpgradeManager.DownloadTask from the failed task's
 * manager, activity, listener, upgrade item and dialog, because an AsyncTask instance can execute
 * only once.
 */
package com.soldador.iwifi.data;

import android.view.View;

class RetryClickListenerV1 implements View.OnClickListener {
    final RetryDialogRunnableV1 downloadTask;

    RetryClickListenerV1(RetryDialogRunnableV1 retryDialogRunnableV1) {
        downloadTask = retryDialogRunnableV1;
    }

    @Override
    public void onClick(View view) {
        downloadTask.owner.manager.new DownloadTask(downloadTask.owner.activity, downloadTask.owner.listener, downloadTask.owner.upgradeItem, downloadTask.owner.dialog).execute(new Void[0]);
    }
}
