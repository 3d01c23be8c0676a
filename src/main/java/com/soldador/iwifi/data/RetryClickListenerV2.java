/*
 * Retry button handler for UpgradeManager2. It builds a new ApkDownloadTask from the failed task's
 * manager, activity, listener, item and prompt dialog, because an AsyncTask instance cannot be
 * executed a second time.
 */
package com.soldador.iwifi.data;

import android.view.View;

class RetryClickListenerV2 implements View.OnClickListener {
    final RetryDialogRunnableV2 apkDownloadTask;

    RetryClickListenerV2(RetryDialogRunnableV2 retryDialogRunnableV2) {
        apkDownloadTask = retryDialogRunnableV2;
    }

    @Override
    public void onClick(View view) {
        apkDownloadTask.owner.manager.new ApkDownloadTask(apkDownloadTask.owner.activity, apkDownloadTask.owner.callback, apkDownloadTask.owner.upgradeItem, apkDownloadTask.owner.dialog).execute(new Void[0]);
    }
}
