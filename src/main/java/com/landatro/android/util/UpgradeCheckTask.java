/*
 * Fetches update information for a URL in the background, then on the UI thread either asks the
 * user to confirm an upgrade or toasts that the version is current. Confirming starts the download
 * task it was given, through UpgradeClickListener, with the info's download URL.
 */
package com.landatro.android.util;

import android.content.Context;
import android.os.AsyncTask;

final class UpgradeCheckTask extends AsyncTask<String, Void, UpdateUtil.UpdateInfo>{

    final Context context;
    /**
     * Must not have been executed before, since an AsyncTask can run only once.
     */
    final AsyncTask downloadTask;

    UpgradeCheckTask(Context context, AsyncTask task){
        this.context = context;
        this.downloadTask = task;
    }

    protected UpdateUtil.UpdateInfo doInBackground(String... url){
        return checkVersion(url);
    }

    protected void onPostExecute(UpdateUtil.UpdateInfo info){
        onVersionChecked(info);
    }

    /**
     * 读取新版本的信息。
     */
    protected UpdateUtil.UpdateInfo checkVersion(String... url){
        // Only the first URL is used.
        return UpdateUtil.checkUpdate(context, url[0]);
    }

    protected void onVersionChecked(UpdateUtil.UpdateInfo info){
        super.onPostExecute(info);
        // info from UpdateUtil.checkUpdate must be non-null here.
        if(info.hasNewVersion){
            // 有新版本,提示下载更新
            String title = ResourceUtil.getString(context, "version_upgrade_title");
            String cancel = ResourceUtil.getString(context, "cancel");
            String ok = ResourceUtil.getString(context, "ok");

            DialogUtils.showConfirmDialog(context, title, info.description, cancel, ok,
                new UpgradeClickListener(this, info));
        } else{
            // 未发现新版本
            ToastUtil.showToast(context, ResourceUtil.getString(context, "version_new_title"));
        }
    }
}
