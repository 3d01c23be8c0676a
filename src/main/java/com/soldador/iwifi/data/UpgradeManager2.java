/*
 * Drives a self-upgrade for an activity. checkUpgrade optionally checks connectivity and shows a
 * toast, then asks ApiClient for the version and hands the reply to UpgradeCheckCallbackV2, which
 * may show the prompt stored in dialog. Accepting the prompt runs ApkDownloadTask. The task shows
 * its own progress dialog and downloads the APK in the background from a router address or the
 * server URL. It accepts the file only if the package name and signatures match the running app,
 * then launches the package installer and kills the process. A failed download posts a retry
 * notice on the prompt dialog, and DownloadProgressListener carries progress text to the main
 * thread.
 */
package com.soldador.iwifi.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.lorletec.android.lib.ui.ActivityStack;
import com.lorletec.android.lib.ui.BaseActivity;
import com.lorletec.android.lib.utils.Logger;
import com.lorletec.android.lib.utils.NetworkUtils;
import com.soldador.iwifi.R;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.base.AppConstants;
import com.soldador.iwifi.controls.dialog.LorletecDialog;
import com.soldador.iwifi.data.UpgradeManager.CheckUpgradeListener;
import com.soldador.iwifi.entity.UpgradeItemV2;
import com.soldador.iwifi.entity.UpgradeItemWrapperV2;
import com.soldador.iwifi.service.IWifiServiceCallback;
import com.soldador.iwifi.util.HttpUtil;
import com.soldador.iwifi.util.ToastUtil;
import com.soldador.iwifi.util.WifiUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 升级的管理类，负责系统的自动升级检测，下载和升级，提供远程的升级控制
 */
public class UpgradeManager2 {

    /**
     * 当前版本已经是最新版本，没有升级必要
     */
    public static final int STATE_UP_TO_DATE = 2;

    /**
     * 在检测到最新版本更新之后点击取消退出
     */
    public static final int STATE_CANCELLED = 4;

    /**
     * 检测结果无效或者没有可用的下载地址
     */
    public static final int STATE_READY_TO_INSTALL = 1;

    /**
     * 人工点击升级按钮进行正式的升级操作，系统开始安装
     */
    public static final int STATE_INSTALLING = 3;

    /**
     * 检测过程中网络异常或者其他原因导致的失败
     */
    public static final int STATE_FAILED = 0;

    /**
     * 检测时网络不可用
     */
    public static final int STATE_NO_NETWORK = 5;

    /**
     * Log tag, also used by UpgradeCheckCallbackV2.
     */
    static final String TAG = UpgradeManager2.class.getSimpleName();

    /**
     * Host activity. It supplies toasts, resources, the prompt and progress dialogs, the installer
     * launch and the JPush shutdown.
     */
    BaseActivity activity;
    /**
     * Upgrade prompt, set by UpgradeCheckCallbackV2 when it shows one and handed to each download
     * task.
     */
    LorletecDialog dialog;

    /**
     * 构造一个升级的管理器
     */
    public UpgradeManager2(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * 到服务器检测当前的版本是否是最新的版本
     *
     * @param callback      检测完成后的回调
     * @param showMessage   是否显示提示消息
     * @param manualCheck   为true时，标记为手动升级的版本不弹出升级提示
     *
     */
    public void checkUpgrade(final CheckUpgradeListener callback, final boolean showMessage, final boolean manualCheck) {
        // Only a user-visible check tests connectivity first. With no network it shows a toast,
        // reports STATE_NO_NETWORK to the activity if the activity implements the listener, and
        // skips the request. Silent checks always go to the server.
        if (showMessage) {
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                ToastUtil.showToast(activity, R.string.network_not_reachable_prompt);
                if (activity instanceof CheckUpgradeListener) {
                    ((CheckUpgradeListener) activity).setCheckUpgradeTag(STATE_NO_NETWORK);
                }
                return;
            }
            ToastUtil.showToastText(activity, "正在检测新版本，请等待……");
        }

        // The reply arrives asynchronously in UpgradeCheckCallbackV2, which reads this manager's
        // activity and sets its dialog.
        ApiClient.requestAppVersion(UpgradeItemWrapperV2.class, new UpgradeCheckCallbackV2(this, showMessage, manualCheck, callback));
    }

    /**
     * 异步任务完成APK下载的工作的工具类
     *
     */
    class ApkDownloadTask extends AsyncTask<Void, Integer, Integer> {

        BaseActivity activity;
        /**
         * The prompt dialog passed in; it is reused for the retry notice, while progressDialog
         * shows progress.
         */
        LorletecDialog dialog;
        UpgradeManager.CheckUpgradeListener callback;

        /**
         * 所属的升级管理器，重试时用来重新创建下载任务
         */
        final UpgradeManager2 manager = UpgradeManager2.this;

        /**
         * Set in onPreExecute on the main thread before doInBackground reads it.
         */
        private File apkFile = null;
        /**
         * 当前版本的升级项目描述
         */
        UpgradeItemV2 upgradeItem = null;
        /**
         * Created fresh for each task and dismissed in onDownloadFinished if it is still showing,
         * whatever the result.
         */
        private LorletecDialog progressDialog;

        public ApkDownloadTask(BaseActivity activity, CheckUpgradeListener callback, UpgradeItemV2 upgradeItem, LorletecDialog dialog) {
            this.activity = activity;
            this.callback = callback;
            this.upgradeItem = upgradeItem;
            this.dialog = dialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new LorletecDialog(activity);
            progressDialog.setMessageText("准备下载程序，请等待...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            // The same path UpgradeCheckCallbackV2 cleared before the prompt, so the download
            // writes to a freshly emptied target.
            apkFile = new File(AppConstants.StoragePaths.UPGRADE_DIR, "iwifi" + upgradeItem.apkVersion+ ".apk");
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs on a background thread; the returned code reaches onPostExecute on the main
            // thread.
            return downloadApk(params);
        }

        private boolean hasWifiConnection(){
            WifiManager wifiManager = (WifiManager)LorletecApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo;
            // A missing WifiManager, no Wi-Fi connection, or an SSID that fails matchesSsidRule
            // all mean no router download. The assignment inside the condition lets the SSID check
            // reuse the same connection info.
            if ((wifiManager == null) || !WifiUtils.isWifiConnected(wifiInfo = wifiManager.getConnectionInfo()) || !WifiUtils.matchesSsidRule(wifiInfo.getSSID())) {
                return false;
            }
            return true;
        }

        /**
         * 校验下载的安装包与当前应用的包名和签名一致
         */
        private boolean matchesOwnSignature(File file) {
            try {
                PackageManager pm = activity.getPackageManager();
                String packageName = activity.getPackageName();
                PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
                // The archive must parse, carry this app's package name and have at least one
                // signature; otherwise the file is rejected.
                if (archive == null || !packageName.equals(archive.packageName) || archive.signatures == null || archive.signatures.length == 0) {
                    return false;
                }
                PackageInfo self = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                if (self == null || self.signatures == null) {
                    return false;
                }
                // Signatures are compared as sets, so order does not matter but every signer must
                // match. For example, an app signed by A and an archive signed by A and B are
                // unequal.
                return new HashSet<Signature>(Arrays.asList(self.signatures)).equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        private boolean acceptDownloaded(HttpUtil.DownloadResult downloaded) {
            // A result other than SUCCESS is rejected without checking or deleting the file.
            if (downloaded != HttpUtil.DownloadResult.SUCCESS) {
                return false;
            }
            if (matchesOwnSignature(apkFile)) {
                return true;
            }
            Logger.log(TAG, "下载的安装包签名校验失败");
            // A file that fails the check is deleted so it is not left in the upgrade directory.
            if (apkFile.exists()) {
                apkFile.delete();
            }
            return false;
        }

        protected Integer downloadApk(Void... params) {
            // 2 means failure and leads to the retry notice, and 1 means a verified APK is ready.
            // The attempts below can only change it to 1.
            Integer result = 2;

            // 连接的热点符合规则时，先从路由器的地址进行下载
            if (hasWifiConnection()) {
                /**
                 * 首先从路由器的地址下载
                 */
                String localApkUrl = "http://router.example/android/app.apk";
                Logger.log(TAG, "首先从路由器的地址进行下载，下载地址是:" + localApkUrl);
                // Each attempt gets a new progress listener, so the shown percent restarts with
                // that download.
                HttpUtil.DownloadResult downloaded = HttpUtil.getInstance().downloadWithProgress(localApkUrl, apkFile, false, new DownloadProgressListener(progressDialog));
                if (acceptDownloaded(downloaded)) {
                    Logger.log(TAG, "从路由器的server下载成功，准备进行安装");
                    result = 1;
                } else {
                    Logger.log(TAG, "从路由器下载升级文件失败");

                    // A failed router attempt falls back to the server URL when one is set; with
                    // no URL the result stays 2.
                    if (!TextUtils.isEmpty(upgradeItem.downloadurl)) {
                        Logger.log(TAG, "从给定的更新地址进行下载,给定的地址是:" + upgradeItem.downloadurl);

                        downloaded = HttpUtil.getInstance().downloadWithProgress(upgradeItem.downloadurl, apkFile, false, new DownloadProgressListener(progressDialog));
                        if (acceptDownloaded(downloaded)) {
                            result = 1;
                        }
                    }
                }
            } else {
                /**
                 * 直接从后端服务器端下载
                 */
                Logger.log(TAG, "连接的非示例wifi热点，直接从后端给定的地址进行下载，地址是:" + upgradeItem.downloadurl);

                // Without a matching Wi-Fi connection, only the server URL is tried, and an empty
                // URL leaves the result at 2.
                if (!TextUtils.isEmpty(upgradeItem.downloadurl)) {
                    HttpUtil.DownloadResult downloaded = HttpUtil.getInstance().downloadWithProgress(upgradeItem.downloadurl, apkFile, false, new DownloadProgressListener(progressDialog));
                    if (acceptDownloaded(downloaded)) {
                        result = 1;
                    }
                }
            }

            return result;
        }

        protected void onDownloadFinished(Integer result) {
            // Reached from onPostExecute on the main thread; the super call runs the base
            // AsyncTask post-execute step.
            super.onPostExecute(result);

            // 文件下载完毕后取消下载对话框
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Result 1 opens the verified file in the package installer, reports STATE_INSTALLING,
            // and then exits the app.
            if (1 == result) {
                // 需要立即进行安装的过程
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.fromFile(apkFile);
                // The package-archive MIME type plus the read-permission flag lets the installer
                // open the file URI; NEW_TASK starts it in its own task.
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The explicit component targets the system package installer activity;
                // startActivity throws ActivityNotFoundException if that component is absent.
                intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
                activity.startActivity(intent);

                if (callback != null) {
                    callback.setCheckUpgradeTag(STATE_INSTALLING);
                }

                // Kills the process, so nothing after this call runs.
                exitApp();
            } else if (2 == result) {
                // Result 2 posts the retry notice 200 ms later on the activity's handler, reusing
                // the prompt dialog.
                activity.getHandler().postDelayed(new RetryDialogRunnableV2(this), 200);
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            onDownloadFinished(integer);
        }
    }


    /**
     * 退出整个APP的进程
     */
    final void exitApp() {
        // 1. 通知wifi服务结束工作
        IWifiServiceCallback wifiServiceCallback = LorletecApplication.getInstance().getStatService();
        // When present, the stat service's isLocked is called; a failure is only logged so that
        // shutdown continues.
        if (wifiServiceCallback != null) {
            try {
                wifiServiceCallback.isLocked();
            } catch (Exception e) {
                Logger.log("WifiStateService", "wifiServiceCallback.finalizeWifiServiceWork call failed  in MainAcitivity");
                e.printStackTrace();
            }
        } else {
            Logger.log("WifiStateService", "wifiServiceCallback == null  in MainAcitivity");
        }

        // 2. 结束极光推送状态
        boolean isPushStopped = JPushInterface.isPushStopped(activity);
        // JPush is stopped only while it is still running.
        if (!isPushStopped) {
            JPushInterface.stopPush(activity);
        }

        // 3. 立即强制退出整个应用程序，需要进行进程的清理工作
        ActivityStack.getInstance().finishAll();
        // Tracked activities are finished first, then the process kills itself, so code after this
        // line does not run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 工具类，下载更新文件的进度反馈回调
     */
    static class DownloadProgressListener implements HttpUtil.ProgressListener {

        /**
         * Main-looper handler. Each callback posts its dialog update here, so the update runs on
         * the main thread whichever thread calls it.
         */
        private Handler handler = null;
        /**
         * Last percent posted. It starts at -1 so the first progress value, even 0, is shown.
         */
        private int lastPercent = -1;
        final LorletecDialog dialog;

        public DownloadProgressListener(LorletecDialog dialog) {
            this.dialog = dialog;
            handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void onStart() {
            if (handler != null) {
                handler.post(new ProgressZeroRunnableV2(this));
            }
        }

        @Override
        public void onProgress(int count, int total) {
            // Rounds the fraction to a whole percent; 3 of 8 gives 37.5, which rounds to 38.
            int percent = Math.round((float) count / total * 100f);
            // Only a rise posts an update, so repeated calls with the same percent cost no
            // main-thread work.
            if (percent > lastPercent) {
                lastPercent = percent;

                handler.post(new ProgressUpdateRunnableV2(this, percent));
            }
        }

        @Override
        public void onFinish() {
            if (handler != null) {
                handler.post(new DownloadCompleteRunnableV2(this));
            }
        }

        @Override
        public void onError(String errorMessage) {
            if (handler != null) {
                handler.post(new NetworkErrorRunnableV2(this));
            }
        }
    }
}
