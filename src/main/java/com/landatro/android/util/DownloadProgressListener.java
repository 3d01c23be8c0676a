/*
 * Connects download stream callbacks to ApkDownloadTask. It stores the total size for the
 * percentage math and publishes bytes done, returning false after cancellation so the transfer can
 * stop.
 */
package com.landatro.android.util;

import com.landatro.javase.util.StreamInterceptor;

class DownloadProgressListener implements StreamInterceptor{

    final ApkDownloadTask task;

    DownloadProgressListener(ApkDownloadTask task){
        this.task = task;
    }

    /** 初始化下载返回文件总大小. */
    public boolean onTotalSize(long totalSizeI){
        task.totalSize = totalSizeI;
        return true;
    }

    /** 更新进度. */
    public boolean onProgress(long alreadySize){
        task.publishDownloadProgress(alreadySize);
        return !task.canceled; // 控制是否继续下载
    }
}
