/*
 * Handles cancellation of the progress dialog. It sets the task's canceled flag, which stops the
 * download and skips installation, and toasts a notice.
 */
package com.landatro.android.util;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnCancelListener{

    final ApkDownloadTask task;

    DownloadCancelListener(ApkDownloadTask task){
        this.task = task;
    }

    public void onCancel(DialogInterface dialog){
        task.canceled = true; // 取消下载
        String msg = ResourceUtil.getString(task.context, "task_canceled");
        ToastUtil.showToast(task.context, msg);
    }
}
