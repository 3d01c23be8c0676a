/*
 * Handles taps on the header's login prompt and acts on the mode that WifiHeaderView.showMode last
 * stored in the shared currentMode field. In verify-phone mode it opens registration. In retry
 * mode it asks the service callback to reconnect and shows the authorizing state. After either
 * branch it resets the mode.
 */
package com.soldador.iwifi.controls.view;

import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;
import android.view.View;

import com.soldador.iwifi.R;
import com.soldador.iwifi.util.ActivityNavigator;

class ReauthClickListener implements View.OnClickListener {
    final WifiHeaderView header;
    final Context context;
    final Activity activity;

    ReauthClickListener(WifiHeaderView header, Context context, Activity activity) {
        this.header = header;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (WifiHeaderView.MODE_VERIFY_PHONE == header.currentMode) {
            // 进入验证页面
            ActivityNavigator.openRegister(context, false);
        } else if (WifiHeaderView.MODE_RETRY_VERIFY == header.currentMode) {
            // 重新认证
            if (header.getIWifiServiceCallback() != null) {
                try {
                    // If notifyConnection throws RemoteException, the status text and panel stay
                    // as they were, but the mode is still reset below.
                    header.getIWifiServiceCallback().notifyConnection(true, null);
                    header.statusText.setText(activity.getResources().getString(R.string.wifi_page_prompt_iwifi_hotpot_authorize_in_process));
                    header.switchPanel(3, null, null);
                } catch (RemoteException ignored) {
                }
            }
        }
        // This reset runs after either branch, so a second tap does nothing until showMode stores
        // a mode again.
        header.currentMode = WifiHeaderView.MODE_UNSET;
    }
}
