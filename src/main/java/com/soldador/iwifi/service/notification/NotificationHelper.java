/*
 * Shows a single status-bar notification that opens the main screen, and turns wifi safety
 * detection events into a success notification. A singleton is created when the class loads. Its
 * constructor fetches the wifi and notification system services and registers a listener with
 * WifiEventRelay, and finalize removes that listener. A notification appears only when the user
 * preference allows it and wifi is enabled.
 */
package com.soldador.iwifi.service.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.lorletec.android.lib.utils.Logger;
import com.soldador.iwifi.R;
import com.soldador.iwifi.activity.MainActivity;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.controls.view.BottomBarView;
import com.soldador.iwifi.entity.WifiItem;
import com.soldador.iwifi.event.EventListener;
import com.soldador.iwifi.event.WifiEventRelay;
import com.soldador.iwifi.service.IWifiServiceCallback;

/**
 * 通知管理类
 */
public class NotificationHelper
{
    private static final String    TAG = NotificationHelper.class.getSimpleName();

    /**
     * Created eagerly, so the constructor's listener registration happens when the class is first
     * used.
     */
    private static NotificationHelper instance = new NotificationHelper();

    private WifiManager         wifiManager         = null;
    private NotificationManager notificationManager = null;
    
    private SafetyStatusListener safetyListener     = null;
    /**
     * Every notify and cancel uses this id, so each new notification replaces the previous one.
     */
    private static final int NOTIFICATION_ID = 1000;

    private NotificationHelper()
    {
        wifiManager         = (WifiManager)LorletecApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        notificationManager = (NotificationManager)LorletecApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        
        // 监听wifi安全检测状态
        if (null == safetyListener)
        {
            safetyListener = new SafetyStatusListener();
        }
        WifiEventRelay.getInstance().addListener(
                "soldador.wifi.safety.detection.status", safetyListener);
    }

    public static NotificationHelper getInstance()
    {
        if (null == instance)
        {
            instance = new NotificationHelper();
        }
        return instance;
    }

    public void cancelNotification()
    {
        if(null != notificationManager)
        {
            notificationManager.cancel(NOTIFICATION_ID); 
        }
    }

    /*
     * 更新用户的状态栏通知
     * 参数说明：title标题，condition 状态内容，isReload:是否自动连接网络
     */
    public void showNotification(String title, String condition, boolean isReload)
    {
        // The user preference is checked first. When notifications are disabled, nothing is built
        // or posted.
        if (!UserPrefs.isNotifyUserConnection(LorletecApplication.getInstance()))
        {
            Logger.log(TAG, "用户禁用通知，不进行显示");
            return;
        }
        
        // 如果wifi可用
        if (wifiManager.isWifiEnabled())
        {
            Context ctx = LorletecApplication.getInstance().getApplicationContext();
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The extras tell MainActivity to open the wifi page, whether to auto-connect (the
            // isReload flag), and to check the login.
            intent.putExtra("DISPLAY_PAGE_ITEM", BottomBarView.PageItem.WIFI);
            intent.putExtra("AUTO_CONNECTION_NETWORK", isReload);
            intent.putExtra("extra_soldador_need_login_judge",true);
            intent.setClass(ctx, MainActivity.class);
            // FLAG_CANCEL_CURRENT discards any earlier PendingIntent for this request, so the new
            // extras such as isReload take effect.
            PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx).setContentIntent(pendingIntent);

            // The notification is removed when the user taps it, and it is not persistent.
            builder.setAutoCancel(true);
            builder.setOngoing(false);
            builder.setSmallIcon(R.drawable.iwifi);
            builder.setContentTitle(title);
            builder.setContentText(condition);
            builder.setWhen(0);
            Notification notification = builder.build();
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }
    
    @Override 
    protected void finalize() throws Throwable
    {
        super.finalize();
        if (null != safetyListener)
        {
            WifiEventRelay.getInstance().removeListener(
                    "soldador.wifi.safety.detection.status", safetyListener);
        }
    }
    
    private class SafetyStatusListener extends EventListener
    {
        /**
         * 处理消息
         * @param event 事件
         * @param msg 事件数据
         */
        @Override
        public boolean onHandle(String event, Bundle msg)
        {
            if ("soldador.wifi.safety.detection.status".equals(event))
            {
                // The status defaults to -1 when it is missing. That value, like any value other
                // than 0, shows nothing.
                String ssid = msg.getString("wifi_safety_wifi_item_ssid");
                String bssid = msg.getString("wifi_safety_wifi_item_bssid");
                int status   = msg.getInt("wifi_safety_status", -1);
                
                String merchantName = "";
                if (!TextUtils.isEmpty(bssid))
                {
                    // The merchant name is looked up through the stat service callback using the
                    // bssid. If the service is absent, the item has no name, or the remote call
                    // fails, the name stays empty.
                    IWifiServiceCallback callback = LorletecApplication.getInstance().getStatService();
                    if (null != callback)
                    {
                        try
                        {
                            WifiItem item = callback.findWifiItem(bssid);
                            if (null != item && !TextUtils.isEmpty(item.merchantName))
                            {
                                merchantName = item.merchantName;
                            }
                        }
                        catch (RemoteException ex)
                        {
                            //do nothing
                        }
                    }
                    
                    switch (status)
                    {
                        case 0:
                            String title = LorletecApplication.getInstance().getResources()
                                    .getString(R.string.wifi_automatic_clearance_success);
                            // Status 0 shows the success title, with the merchant name (possibly
                            // empty) as the text and auto-connect off.
                            showNotification(title, merchantName, false);
                            break;
                        default:
                            break;
                    }
                }
            }
            
            // True is returned for every event, whether or not it was handled.
            return true;
        }
    }
}
