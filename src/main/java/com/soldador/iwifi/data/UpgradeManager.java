/*
 * Checks whether a newer app version exists and, if so, downloads the APK and hands it to the
 * system package installer. checkUpgrade optionally checks connectivity, then asks ApiClient for
 * version data and passes the outcome to UpgradeCheckCallbackV1. DownloadTask shows a dialog and
 * downloads through HttpUtil on a background thread. Its DownloadProgressListener posts each
 * update to the main thread. On success the task launches the installer, then stops the stat
 * service check, push and every activity. On failure it schedules a retry dialog. Status codes
 * reach callers through CheckUpgradeListener.setCheckUpgradeTag.
 */
package com.soldador.iwifi.data;

import android.content.Intent;
import android.net.Uri;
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
import com.soldador.iwifi.base.AppConstants.StoragePaths;
import com.soldador.iwifi.controls.dialog.LorletecDialog;
import com.soldador.iwifi.entity.UpgradeItemEntity;
import com.soldador.iwifi.service.IWifiServiceCallback;
import com.soldador.iwifi.util.HttpUtil;
import com.soldador.iwifi.util.ToastUtil;

import java.io.File;

public class UpgradeManager {
	/**
	 * Values passed to setCheckUpgradeTag. In the code here only STATUS_FORCED and
	 * STATUS_INSTALLING are sent.
	 */
	public static final int STATUS_LATEST = 0;
	public static final int STATUS_DOWNLOADING = 1;
	public static final int STATUS_FAILED = 2;
	public static final int STATUS_INSTALLING = 3;
	public static final int STATUS_NEEDS_UPGRADE = 4;

	public static final int STATUS_FORCED = 5;

	static final String TAG = UpgradeManager.class.getSimpleName();

	LorletecDialog dialog;
	BaseActivity activity;

	public UpgradeManager(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * When censor is true, an offline device gets a toast and, if the activity implements
	 * CheckUpgradeListener, the tag STATUS_FORCED. The method then returns without a request.
	 * Online, a "checking" toast is shown. When censor is false the request is sent at once with
	 * no toasts. manual is only forwarded to the callback.
	 */
	public void checkUpgrade(CheckUpgradeListener listener, boolean censor,
			boolean manual) {
		if (censor) {
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				ToastUtil.showToast(activity, R.string.network_not_reachable_prompt);
				if (activity instanceof CheckUpgradeListener) {
					((CheckUpgradeListener) activity)
							.setCheckUpgradeTag(STATUS_FORCED);
				}
				return;
			}
			ToastUtil.showToastText(activity, "正在检测新版本，请等待……");
		}

        ApiClient.requestAppVersion(
                UpgradeItemEntity.class,
                new UpgradeCheckCallbackV1(this, censor, manual, listener));
    }

	/**
	 * Runs after the installer has been started. A failing isLocked call on the stat service is
	 * logged, not rethrown. Push is stopped only if still running, and every activity on
	 * ActivityStack is finished, which closes the app's UI.
	 */
	final void finalizeWifiService() {
		IWifiServiceCallback wifiServiceCallback = LorletecApplication
				.getInstance().getStatService();
		if (wifiServiceCallback != null) {
			try {
				wifiServiceCallback.isLocked();
			} catch (Exception e) {
				Logger.log(
						"WifiStateService",
						"wifiServiceCallback.finalizeWifiServiceWork call failed  in MainAcitivity");
				e.printStackTrace();
			}
		} else {
			Logger.log("WifiStateService",
					"wifiServiceCallback == null  in MainAcitivity");
		}
		if (!JPushInterface.isPushStopped(activity)) {
			JPushInterface.stopPush(activity);
		}
		// 注销保存在ActivityStack之中的所有Activity
		ActivityStack.getInstance().finishAll();
	}

	/**
	 * Static, so it holds no reference to the manager. Callbacks arrive on the download thread,
	 * and the main-looper handler moves all dialog work onto the UI thread.
	 */
	static class DownloadProgressListener implements
            HttpUtil.ProgressListener {

		private Handler handler = null;
		/**
		 * Starting at -1 lets the first progress call post an update, even at 0%.
		 */
		private int lastPercent = -1;
		final LorletecDialog dialog;

		public DownloadProgressListener(LorletecDialog dialog) {
			super();
			this.dialog = dialog;
			handler = new Handler(Looper.getMainLooper());
		}

		@Override
		public void onStart() {
			if (handler != null) {
                handler.post(new ProgressZeroRunnableV1(this));
			}
		}

		@Override
		public void onProgress(int downloadedBytesCount, int totalBytesCount) {
			// Divides as float before scaling, e.g. 512 of 2048 bytes gives 0.25 × 100 = 25. A
			// zero total gives NaN for 0/0, which rounds to 0, and infinity otherwise, which
			// rounds to Integer.MAX_VALUE.
			final int i = Math.round((float) downloadedBytesCount
					/ totalBytesCount * 100);
			// Posts only when the whole percentage rises, so at most about 101 updates reach the
			// UI.
			if (i > lastPercent) {
				lastPercent = i;
                handler.post(new ProgressUpdateRunnableV1(this, i));
			}
		}

		@Override
		public void onFinish() {
			if (handler != null) {
                handler.post(new DownloadCompleteRunnableV1(this));
			}
		}

		@Override
		public void onError(String errorMessage) {
			if (handler != null) {
                handler.post(new NetworkErrorRunnableV1(this));
			}
		}
	}

	/**
	 * An inner class, so it can call the outer finalizeWifiService. doInBackground returns 1 for a
	 * finished download and 2 for any failure.
	 */
	class DownloadTask extends AsyncTask<Void, Void, Integer> {
        private LorletecDialog progressDialog;
		BaseActivity activity;
		CheckUpgradeListener listener;
		UpgradeItemEntity upgradeItem = null;
		LorletecDialog dialog;
		final UpgradeManager manager = UpgradeManager.this;

		public DownloadTask(BaseActivity activity,
				CheckUpgradeListener listener, UpgradeItemEntity upgradeItem,
				LorletecDialog dialog) {
			super();
			this.activity = activity;
			this.listener = listener;
			this.upgradeItem = upgradeItem;
			this.dialog = dialog;
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new LorletecDialog(activity);
			progressDialog.setMessageText("准备下载程序，请等待...");
			progressDialog.show();
			// Built on the main thread before doInBackground reads it. For example apkVersion
			// "2.1" gives iwifi2.1.apk in StoragePaths.UPGRADE_DIR.
			apkFile = new File(StoragePaths.UPGRADE_DIR, ("iwifi"
					+ upgradeItem.apkVersion + ".apk"));

		}

		private  File apkFile = null;
		@Override
		protected Integer doInBackground(Void... params) {
			// An empty download URL fails with 2 without a network call.
			if (!TextUtils.isEmpty(upgradeItem.downloadurl)) {
				final DownloadProgressListener downloadListener = new DownloadProgressListener(
                        progressDialog);

				final HttpUtil.DownloadResult downloadResult = HttpUtil
						.getInstance().downloadWithProgress(upgradeItem.downloadurl,
								apkFile,
								true, downloadListener);

				if (HttpUtil.DownloadResult.SUCCESS == downloadResult) {

					return 1;

				} else {
					return 2;
				}
			}
			return 2;
		}

		protected void onPostExecute(Integer integer) {
			super.onPostExecute(integer);
            onDownloadResult(integer);

		}


		/**
		 * On 1, dismisses the progress dialog, opens the APK with read-URI permission in a new
		 * task, reports STATUS_INSTALLING and finalizes the app. On 2, posts the retry dialog 200
		 * ms later through the activity's handler.
		 */
		protected void onDownloadResult(Integer result) {
			if (1 == result) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// 现在安装程序
				Intent intent1 = new Intent(Intent.ACTION_VIEW);
				intent1.setDataAndType(Uri.fromFile(this.apkFile),
						"application/vnd.android.package-archive");
				intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Names the platform installer activity explicitly instead of letting the system
				// pick a handler for the APK type.
				intent1.setClassName("com.android.packageinstaller",
						"com.android.packageinstaller.PackageInstallerActivity");
				activity.startActivity(intent1);

				if (listener != null) {
					listener.setCheckUpgradeTag(STATUS_INSTALLING);
				}
				UpgradeManager.this.finalizeWifiService();

			} else if (2 == result) {
				activity.getHandler().postDelayed(
                        new RetryDialogRunnableV1(this),
						200);
			}
		}

	}

    /**
     * Receives the STATUS_* codes. In the offline path of checkUpgrade the activity itself is used
     * if it implements this.
     */
    public interface CheckUpgradeListener {
        void setCheckUpgradeTag(int status);
    }
}
