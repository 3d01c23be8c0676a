/*
 * Turns the server's version-check reply for UpgradeManager2 into either a status code or the
 * upgrade prompt. The reply must be an UpgradeItemWrapperV2. Its needUpdate flag, the inner item's
 * download URL, and the manualCheck and isManual pair decide, in that order, whether the check
 * ends early. Before a prompt is shown, any earlier APK and .tmp file for that version are
 * deleted. The new dialog is stored in manager.dialog so the download and retry path reuse it.
 */
package com.soldador.iwifi.data;

import android.text.TextUtils;

import com.lorletec.android.lib.utils.Logger;
import com.soldador.iwifi.R;
import com.soldador.iwifi.base.AppConstants;
import com.soldador.iwifi.controls.dialog.LorletecDialog;
import com.soldador.iwifi.data.UpgradeManager.CheckUpgradeListener;
import com.soldador.iwifi.entity.UpgradeItemV2;
import com.soldador.iwifi.entity.UpgradeItemWrapperV2;
import com.soldador.iwifi.network.callback.BaseCallback;
import com.soldador.iwifi.util.ToastUtil;

import java.io.File;
import java.util.List;

class UpgradeCheckCallbackV2 extends BaseCallback {
    /**
     * When true, a version the server marks isManual ends the check with STATE_CANCELLED (4) and
     * no dialog.
     */
    final boolean manualCheck;
    final CheckUpgradeListener callback;
    final UpgradeManager2 manager;
    /**
     * Controls only the failure toast; the reported codes do not depend on it.
     */
    final boolean showMessage ;

    UpgradeCheckCallbackV2(UpgradeManager2 upgradeManager2, boolean showMessage, boolean manualCheck, CheckUpgradeListener checkUpgradeListener) {
        this.manager = upgradeManager2;
        this.showMessage = showMessage;
        this.manualCheck = manualCheck;
        callback = checkUpgradeListener;
    }

    @Override
    public void onFailed(String message, int code) {
        if (showMessage) {
            ToastUtil.showToastText(manager.activity, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u2026\u2026");
        }
        // Every failure reports STATE_FAILED (0), whatever the code. It goes to the activity when
        // the activity implements the listener, rather than to the given callback.
        if (manager.activity instanceof CheckUpgradeListener) {
            ((CheckUpgradeListener) manager.activity).setCheckUpgradeTag(0);
        }
    }

    @Override
    public void onSuccess(List<Object> list, int page, int pageSize) {
        // The list form of success is not expected here, so this overload only logs a fixed
        // message.
        Logger.log(UpgradeManager2.TAG, "\u83b7\u53d6\u6570\u636e\u6210\u529f\uff0c\u4f46\u662f\u683c\u5f0f\u6709\u95ee\u9898\uff0c\u8bf7\u8054\u7cfb\u670d\u52a1\u5668\u4eba\u5458\u67e5\u627e\u539f\u56e0");
    }

    @Override
    public void onSuccess(Object response, int requestCode) {
        boolean havingForce = false;
        // A null or wrongly typed reply reports 1 to the callback and shows nothing.
        if (response == null || !(response instanceof UpgradeItemWrapperV2)) {
            if (callback != null) {
                callback.setCheckUpgradeTag(1);
            }
            return;
        }
        UpgradeItemWrapperV2 upgradeItem = (UpgradeItemWrapperV2) response;

        // 返回的更新标识为不需要更新
        if (!upgradeItem.needUpdate) {
            // needUpdate false reports STATE_UP_TO_DATE (2) to the activity, not the callback, and
            // leaves the upgrade directory untouched.
            if (manager.activity instanceof CheckUpgradeListener) {
                ((CheckUpgradeListener) manager.activity).setCheckUpgradeTag(2);
            }
            return;
        }

        // A needed update with no item or an empty URL cannot be downloaded. Plain files in the
        // upgrade directory are deleted, and the callback gets 1.
        if (upgradeItem.updateContent == null || TextUtils.isEmpty(upgradeItem.updateContent.downloadurl)) {
            File file = new File(AppConstants.StoragePaths.UPGRADE_DIR);
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                int length = files.length;
                for (int i = 0; i < length; i++) {
                    File file2 = files[i];
                    if (file2.isFile()) {
                        try {
                            // An exception from delete is printed so the remaining files are still
                            // processed.
                            file2.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            if (callback != null) {
                callback.setCheckUpgradeTag(1);
            }
            return;
        }

        UpgradeItemV2 serverVerc = upgradeItem.updateContent;
        // isManual is checked only for manual checks; an automatic check prompts even for a
        // version marked isManual.
        if (manualCheck) {
            // 该版本标记为手动升级时不弹出升级对话框
            if (serverVerc.isManual) {
                if (callback != null) {
                    callback.setCheckUpgradeTag(4);
                }
                return;
            }
        }
        // isForce decides only whether a cancel button is added.
        havingForce = serverVerc.isForce ? true : false;

        String upgradeInfo ;
        if (TextUtils.isEmpty(serverVerc.upgradeDesc)) {
            upgradeInfo = manager.activity.getResources().getString(R.string.app_upgrade_default_prompt_info);
        } else {
            upgradeInfo = serverVerc.upgradeDesc;
        }
        // Targets the fixed prefix plus the version; for apkVersion 25 the file ends in 25.apk and
        // 25.apk.tmp. ApkDownloadTask builds the same APK path in onPreExecute, so both names must
        // change together.
        File file2 = new File(AppConstants.StoragePaths.UPGRADE_DIR, "iwifi" + serverVerc.apkVersion + ".apk");
        if (file2.exists()) {
            file2.delete();
        }
        File file3 = new File(file2.getAbsolutePath() + ".tmp");
        if (file3.exists()) {
            file3.delete();
        }
        // Stored on the manager so DownloadClickListenerV2 passes it to ApkDownloadTask, which
        // later reuses it for the retry notice.
        manager.dialog = new LorletecDialog(manager.activity).setTitleText("\u8f6f\u4ef6\u66f4\u65b0").setMessageText(upgradeInfo);
        // A forced update gets only the start button.
        if (!havingForce) {
            manager.dialog.setLeftButton("\u53d6\u6d88", new UpgradeCancelListenerV2(this, havingForce));
        }
        manager.dialog.setRightButton("\u5f00\u59cb\u66f4\u65b0", new DownloadClickListenerV2(this, serverVerc));
        // Back-key and outside-touch cancel are disabled, so the prompt cannot be dismissed
        // without a button.
        manager.dialog.setCancelable(false);
        manager.dialog.setCanceledOnTouchOutside(false);
        manager.dialog.show();
    }
}
