/*
 * Click handler for the confirm button of the UpgradeManager2 prompt. It starts a new
 * ApkDownloadTask with the manager's activity and prompt dialog, the check listener and the chosen
 * UpgradeItemV2, which is held in the field named callback.
 */
package com.soldador.iwifi.data;

import android.view.View;

import com.soldador.iwifi.entity.UpgradeItemV2;

class DownloadClickListenerV2 implements View.OnClickListener {
    final UpgradeItemV2 callback;
    final UpgradeCheckCallbackV2 upgradeItem;

    DownloadClickListenerV2(UpgradeCheckCallbackV2 upgradeCheckCallbackV2, UpgradeItemV2 upgradeItemV2) {
        this.upgradeItem = upgradeCheckCallbackV2;
        callback = upgradeItemV2;
    }

    @Override
    public void onClick(View view) {
        upgradeItem.manager.new ApkDownloadTask(upgradeItem.manager.activity, upgradeItem.callback, callback, upgradeItem.manager.dialog).execute(new Void[0]);
    }
}
