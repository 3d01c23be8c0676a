/*
 * Base activity for the app's screens, adding analytics session tracking and optional connectivity
 * monitoring to the library BaseActivity. MobclickAgent is told when each screen resumes and
 * pauses. A subclass that overrides isMonitorNetworkStatus to return true gets a
 * CONNECTIVITY_ACTION receiver registered in the onPreInitUI hook and unregistered in
 * finalizeBeforeDestroy. Each broadcast is turned into one handleNetworkStatus(boolean) call,
 * which subclasses override to react.
 */
package com.soldador.iwifi.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorletec.android.lib.ui.BaseActivity;
import com.lorletec.android.lib.utils.Logger;
import com.umeng.analytics.MobclickAgent;

public abstract  class LorletecBaseActivity extends BaseActivity {

    ///////////////////////////////////////////////////////////////////
    /// 域
    ///////////////////////////////////////////////////////////////////

    private static final String TAG = LorletecBaseActivity.class.getSimpleName();

    ///////////////////////////////////////////////////////////////////
    /// 方法
    ///////////////////////////////////////////////////////////////////

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void onPreInitUI() {
        super.onPreInitUI();
        if (isMonitorNetworkStatus()) {
            if (mFilter == null) {
                mFilter = new IntentFilter();
                mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            }

            if (mConnectionReceiver == null) {
                mConnectionReceiver = new ConnectionReceiver();
            }

            // A failed registration is swallowed, so handleNetworkStatus is then never called for
            // this activity.
            try {
                registerReceiver(mConnectionReceiver, mFilter);
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * 处理网络连接
     *
     * @param isConnected 是否连接
     */
    protected void handleNetworkStatus(boolean isConnected) {

    }

    /**
     * 是否需要监听网络状态
     *
     * @return true/false
     */
    protected boolean isMonitorNetworkStatus() {
        return false;
    }

    /**
     * 过滤器
     */
    private IntentFilter mFilter = null;

    /**
     * BroadcastReceiver用于接收广播监听网络状态
     */
    private ConnectionReceiver mConnectionReceiver = null;

    protected void finalizeBeforeDestroy() {
        super.finalizeBeforeDestroy();
        // The field is cleared only after a successful unregister, so a failed attempt leaves it
        // set.
        if (mConnectionReceiver != null) {
            try {
                unregisterReceiver(mConnectionReceiver);
                mConnectionReceiver = null;
            } catch (Exception e) {
                //ignore
            }
        }
    }

    ///////////////////////////////////////////////////////////////////
    /// 子类
    ///////////////////////////////////////////////////////////////////

    /**
     * 网络连接监听广播接收器，不能实现成静态内部类
     */
    private class ConnectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                Logger.debug(TAG, "连接状态发生改变");
                boolean networkAvailable = false;
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();

                // Counts as connected only when there is an active network and it reports
                // isConnected; with no active network the result is false.
                if (info != null && info.isConnected()) {
                    networkAvailable = true;
                    Logger.debug(TAG, "网络已经连接");
                } else {
                    Logger.debug(TAG, "网络断开");
                }
                handleNetworkStatus(networkAvailable);
            }
        }
    }


}
