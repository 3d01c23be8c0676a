/*
 * Click handler for the confirm button of the upgrade prompt. It starts a new
 * UpgradeManager.DownloadTask from the owning manager's activity and dialog, the check listener
 * and the upgrade item. Note that here the field named callback holds the item.
 */
package com.soldador.iwifi.data;

import android.view.View;

import com.soldador.iwifi.entity.UpgradeItemEntity;

class DownloadClickListenerV1 implements View.OnClickListener {
    final UpgradeItemEntity callback;
    final UpgradeCheckCallbackV1 upgradeItem;

    DownloadClickListenerV1(UpgradeCheckCallbackV1 upgradeCheckCallbackV1, UpgradeItemEntity upgradeItemEntity) {
        this.upgradeItem = upgradeCheckCallbackV1;
        callback = upgradeItemEntity;
    }

    @Override
    public void onClick(View view) {
        upgradeItem.owner.new DownloadTask(upgradeItem.owner.activity, upgradeItem.callback, callback, upgradeItem.owner.dialog).execute(new Void[0]);
    }
}
