/*
 * Turns the server's version-check reply for UpgradeManager into either a status tag or an upgrade
 * prompt. A reply that is not an UpgradeItemEntity reports tag 1. An entry with no download URL
 * clears plain files from the upgrade directory and reports tag 2. A non-forced entry during a
 * manual check reports tag 4 without a dialog. Otherwise the callback deletes any earlier APK and
 * .tmp file for that version, stores a new non-cancelable prompt in owner.dialog, and wires the
 * prompt's buttons to the cancel and download listeners.
 */
package com.soldador.iwifi.data;

import android.text.TextUtils;

import com.lorletec.android.lib.utils.Logger;
import com.soldador.iwifi.R;
import com.soldador.iwifi.base.AppConstants;
import com.soldador.iwifi.controls.dialog.LorletecDialog;
import com.soldador.iwifi.entity.UpgradeItemEntity;
import com.soldador.iwifi.network.callback.BaseCallback;
import com.soldador.iwifi.util.ToastUtil;

import java.io.File;
import java.util.List;

class UpgradeCheckCallbackV1 extends BaseCallback {
    /**
     * When true, a non-forced update is not prompted and the check ends with tag 4.
     */
    final boolean manualCheck;
    final UpgradeManager owner;
    final UpgradeManager.CheckUpgradeListener callback;
    /**
     * Controls only the failure and up-to-date toasts; the reported tags are the same either way.
     */
    final boolean showMessage ;

    UpgradeCheckCallbackV1(UpgradeManager owner, boolean showMessage, boolean manualCheck, UpgradeManager.CheckUpgradeListener callback) {
        this.owner = owner;
        this.showMessage = showMessage;
        this.manualCheck = manualCheck;
        this.callback = callback;
    }

    @Override
    public void onFailed(String message, int code) {
        if (showMessage) {
            ToastUtil.showToastText(owner.activity, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u2026\u2026");
        }
        // Failure code 1 maps to tag 2 and any other code to tag 0. The tag goes to the activity
        // if it implements the listener, not to the given callback.
        int i = 0;
        if (code == 1) {
            i = 2;
        }
        if (owner.activity instanceof UpgradeManager.CheckUpgradeListener) {
            ((UpgradeManager.CheckUpgradeListener) owner.activity).setCheckUpgradeTag(i);
        }
    }

    @Override
    public void onSuccess(List<Object> list, int page, int pageSize) {
        // The list form of success is not expected for a version check, so this overload only logs
        // a fixed message.
        Logger.log(UpgradeManager.TAG, "\u83b7\u53d6\u6570\u636e\u6210\u529f\uff0c\u4f46\u662f\u683c\u5f0f\u6709\u95ee\u9898\uff0c\u8bf7\u8054\u7cfb\u670d\u52a1\u5668\u4eba\u5458\u67e5\u627e\u539f\u56e0");
    }

    @Override
    public void onSuccess(Object response, int requestCode) {
        // Starts true and is cleared only for a non-forced entry that is still prompted, which is
        // the case that gets a cancel button.
        boolean havingForce = true;
        // A null or wrongly typed reply reports 1 and shows no prompt.
        if (response == null || !(response instanceof UpgradeItemEntity)) {
            if (callback != null) {
                callback.setCheckUpgradeTag(1);
            }
            return;
        }
        UpgradeItemEntity iWifiUpgradeEntity = (UpgradeItemEntity) response;
        // An empty download URL means no update is offered. Files in the upgrade directory are
        // removed and the check reports 2, the value UpgradeManager2 names STATE_UP_TO_DATE.
        if (TextUtils.isEmpty(iWifiUpgradeEntity.downloadurl)) {
            File file = new File(AppConstants.StoragePaths.UPGRADE_DIR);
            if (file.exists() && file.isDirectory()) {
                File[] listFiles = file.listFiles();
                int length = listFiles.length;
                int i = 0;
                while (i < length) {
                    File file3 = listFiles[i];
                    // Only plain files are deleted and subdirectories are kept. An exception from
                    // delete is printed, so the loop continues with the next file.
                    if (file3.isFile()) {
                        try {
                            file3.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    i++;
                }
            }
            if (showMessage) {
                ToastUtil.showToastText(owner.activity, "\u76ee\u524d\u60a8\u4f7f\u7528\u7684\u662f\u6700\u65b0\u7248\u672c");
            }
            if (callback != null) {
                callback.setCheckUpgradeTag(2);
            }
            return;
        }
        // For a non-forced update, a manual check stops here with 4. An automatic check goes on to
        // show a prompt that has a cancel button.
        if (!iWifiUpgradeEntity.isForce) {
            if (manualCheck) {
                if (callback != null) {
                    callback.setCheckUpgradeTag(4);
                }
                return;
            }
            havingForce = false;
        }
        // An empty description falls back to the app's default upgrade prompt string resource.
        String upgradeInfo = TextUtils.isEmpty(iWifiUpgradeEntity.upgradeDesc) ? owner.activity.getResources().getString(R.string.app_upgrade_default_prompt_info) : iWifiUpgradeEntity.upgradeDesc;
        // Removes an earlier download for this version and its .tmp companion. For apkVersion 31,
        // the names end in 31.apk and 31.apk.tmp.
        File file2 = new File(AppConstants.StoragePaths.UPGRADE_DIR, "\u8054\u8fde" + iWifiUpgradeEntity.apkVersion + ".apk");
        if (file2.exists()) {
            file2.delete();
        }
        File file = new File(file2.getAbsolutePath() + ".tmp");
        if (file.exists()) {
            file.delete();
        }
        // Kept on the owner so DownloadClickListenerV1 can pass the same dialog on to the download
        // task.
        owner.dialog = new LorletecDialog(owner.activity).setTitleText("\u53cb\u60c5\u63d0\u793a").setMessageText(upgradeInfo);
        // A forced update gets only the confirm button, so the user cannot decline it here.
        if (!havingForce) {
            owner.dialog.setLeftButton("\u53d6\u6d88", new UpgradeCancelListenerV1(this, havingForce));
        }
        owner.dialog.setRightButton("\u786e\u5b9a", new DownloadClickListenerV1(this, iWifiUpgradeEntity));
        // Back-key cancel and outside-touch cancel are both disabled, so the prompt cannot be
        // dismissed without a button.
        owner.dialog.setCancelable(false);
        owner.dialog.setCanceledOnTouchOutside(false);
        owner.dialog.show();
    }
}
