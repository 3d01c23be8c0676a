/*
 * Cancel button handler of the UpgradeManager2 prompt. For a forced upgrade it exits the whole app
 * through exitApp. Otherwise it reports STATE_CANCELLED (4) to the listener, if one is present.
 */
package com.soldador.iwifi.data;

import android.view.View;

class UpgradeCancelListenerV2 implements View.OnClickListener {
    final boolean havingForce;
    final UpgradeCheckCallbackV2 callback;

    UpgradeCancelListenerV2(UpgradeCheckCallbackV2 upgradeCheckCallbackV2, boolean havingForce) {
        this.callback = upgradeCheckCallbackV2;
        this.havingForce = havingForce;
    }

    @Override
    public void onClick(View view) {
        if (havingForce) {
            callback.manager.exitApp();
        } else if (callback.callback != null) {
            callback.callback.setCheckUpgradeTag(4);
        }
    }
}
