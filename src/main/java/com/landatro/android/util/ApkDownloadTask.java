/*
 * Downloads an APK in the background while a horizontal progress dialog shows percent done, then
 * hands the finished file to the system package installer. onPreExecute builds the dialog,
 * DownloadProgressListener reports the total size and bytes so far from the download thread, and
 * publishDownloadProgress moves those bytes to the UI thread. Cancelling the dialog sets the
 * shared canceled flag, which stops the transfer at the next progress callback and makes
 * installApk skip installation.
 */
package com.landatro.android.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.landatro.javase.file.FileUtil;
import com.landatro.javase.http.URLUtil;
import com.landatro.javase.util.DataUtil;

import java.io.File;

/** 异步任务下载APK. */
final class ApkDownloadTask extends AsyncTask<String, Long, File>{

    final Context context;

    ApkDownloadTask(Context context){
        this.context = context;
    }

    /** 文件总大小. */
    long totalSize = 0;

    /**
     * Created in onPreExecute and dismissed in installApk, so it is null before the task starts.
     */
    ProgressDialog progressDialog = null;

    /** 是否取消下载任务. */
    boolean canceled = false;
    /**
     * Runs off the UI thread, and only the first URL is used.
     */
    protected File doInBackground(String... url){
        return download(url);
    }

    /**
     * Runs on the UI thread; f is null when the download failed.
     */
    protected void onPostExecute(File f){
        installApk(f);
    }

    @Override
    protected void onProgressUpdate(Long... progress){
        updateProgress(progress);
    }

    @Override
    protected void onPreExecute(){
        String msg = ResourceUtil.getString(context, "progress_dialog_title");
        progressDialog = new ProgressDialog(context);
        // A maximum of 100 makes the dialog's progress a percentage, which updateProgress computes
        // from bytes.
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(msg);
        progressDialog.setProgress(0);
        progressDialog.show();
        progressDialog.onStart();

        progressDialog.setCanceledOnTouchOutside(false); // 禁止点击背景取消

        // 监听取消动作
        progressDialog.setOnCancelListener(new DownloadCancelListener(this));
    }

    /** 供下载监听器发布已下载的大小. */
    void publishDownloadProgress(long size){
        // Called from the download thread; publishProgress queues the value so onProgressUpdate
        // handles it on the UI thread.
        publishProgress(size);
    }

    protected void updateProgress(Long... progress){
        int value = DataUtil.getInt(progress[0], 0);
        // totalSize must already be set by onTotalSize. Multiplying by 100L first keeps the math
        // in long: 2,500,000 of 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25.
        progressDialog.setProgress((int) (value * 100L / totalSize));
        super.onProgressUpdate(progress);
    }

    protected File download(String... url){
        File f = null;
        try{
            File dir = UpdateUtil.getDirectory(context, "tmp");
            // A name from the current time gives each download its own file in the tmp directory.
            f = new File(dir, System.currentTimeMillis() + ".apk");

            URLUtil.saveContent(url[0], f, new DownloadProgressListener(this));
        } catch(Throwable e){
            e.printStackTrace();
            // Any failure yields null, so onPostExecute shows the download-fault toast.
            f = null;
        }

        return f;
    }

    protected void installApk(File f){
        // Dismissing first closes the dialog in every outcome, including cancellation.
        DialogUtils.dismissDialog(progressDialog);

        if(canceled) return; // 用户取消

        // ACTION_VIEW with the APK MIME type hands the file to the installer.
        if(FileUtil.isValid(f)){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
            context.startActivity(intent);
        } else{
            String msg = ResourceUtil.getString(context, "download_fault");
            ToastUtil.showToast(context, msg);
        }
    }
}
