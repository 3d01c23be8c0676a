/*
 * Cancel button handler of the UpgradeManager prompt. For a forced upgrade it calls the owner's
 * finalizeWifiService. Otherwise it reports 4, the value UpgradeManager2 names STATE_CANCELLED, to
 * the check listener when one was given.
 */
package com.soldador.iwifi.data;

import android.view.View;

class UpgradeCancelListenerV1 implements View.OnClickListener {
    final boolean havingForce;
    final UpgradeCheckCallbackV1 callback;

    UpgradeCancelListenerV1(UpgradeCheckCallbackV1 upgradeCheckCallbackV1, boolean havingForce) {
        this.callback = upgradeCheckCallbackV1;
        this.havingForce = havingForce;
    }

    @Override
    public void onClick(View view) {
        if (havingForce) {
            callback.owner.finalizeWifiService();
        } else if (callback.callback != null) {
            this.callback.callback.setCheckUpgradeTag(4);
        }
    }
}
