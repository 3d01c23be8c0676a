/*
 * Sticky background service that runs repeated Wi-Fi scans, location tracking and monitor threads,
 * and publishes itself through a static getInstance. onCreate builds the data store, WifiManager,
 * scan handler, location controller, binder and security-check thread, then calls initService.
 * initService registers receivers once, starts scanning if Wi-Fi is on, and starts the location
 * tracker, scan thread and keep-alive thread. The scanning flag and ScanHandler are kept in step
 * by the synchronized state methods, and the interval they loop on comes from scanDelayMs, set by
 * setScanMode. releaseResources reverses initService and clears the server list.
 */
package com.soldador.iwifi.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lorletec.android.lib.utils.Logger;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.soldador.iwifi.service.broadcast.BroadcastSender;
import com.soldador.iwifi.service.listener.ScreenLockMonitor;
import com.soldador.iwifi.service.listener.WifiStateChangedReceiver;
import com.soldador.iwifi.service.monitor.KeepAliveThread;
import com.soldador.iwifi.service.monitor.MonitorThread;
import com.soldador.iwifi.service.monitor.NetworkSecurityThread;
import com.soldador.iwifi.service.notification.NotificationHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class WifiStateService extends Service {

    private static final String TAG = WifiStateService.class.getSimpleName();
    public static final String ACTION_WIFI_CHANGE = "com.lianlian.action.wifichange";
    // 服务发现热点周期—三分钟
    public static final int DEFAULT_SCAN_INTERVAL_MS = 180 * 1000;
    public static final int MAX_RETRY_COUNT = 5;
    // 长时间扫描—5分钟
    private static final int LONG_SCAN_INTERVAL_MS = 300 * 1000;
    // 短时间扫描—10秒
    private static final int SHORT_SCAN_INTERVAL_MS = 10000;

    /**
     * Set in onCreate, so getInstance returns null until the service has been created.
     */
    private static WifiStateService wifiStateService;

    private Context appContext;

    private ScanHandler scanHandler;
    /**
     * Created when the service object is built, so it posts to the looper of the thread that
     * builds it, the main thread for a service.
     */
    private Handler handler = new Handler();

    // 服务运行状态
    private boolean wifiOn = false;
    /**
     * Records whether scanning was requested. The handler can stop on its own after repeated
     * failures while this stays true.
     */
    private boolean scanning = false;

    /**
     * Makes initService and releaseResources do their work once per cycle, and turns the
     * scan-state methods into no-ops before init.
     */
    private boolean initialized = false;

    // 管理类
    private WifiManager wifiManager = null;
    private LocationController locationTracker = null;

    // 服务类管理
    private WifiBinder binder = null;

    private MonitorThread scanThread = null;
    private NetworkSecurityThread checkThread = null;
    private KeepAliveThread pollThread = null;
    private WifiStateData dataManager = null;

    // 扫描间隔（毫秒）
    public AtomicInteger scanDelayMs = new AtomicInteger(SHORT_SCAN_INTERVAL_MS);
    // 扫描模式
    public AtomicInteger scanMode = new AtomicInteger(2);


    public static WifiStateService getInstance() {
        return wifiStateService;
    }

    public Handler getHandler() {
        return this.handler;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info("jerry.deng", "执行了onBind");
        // Reuses the binder made in onCreate and creates one only if it is missing.
        if (binder == null) {
            binder = new WifiBinder();
        }
        return binder;
    }

    /**
     * Only the AMapLocation callback does any work; the plain Location callbacks are left empty.
     */
    private class AmapLocationListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(AMapLocation gpsLocationEvent) {
            // Holding the data store's location lock makes the update and broadcast one step for
            // other holders of that lock.
            synchronized (dataManager.getLocationLock()) {
                if (gpsLocationEvent != null) {
                    // Any fix with a longitude or latitude of 0 or less is ignored, so neither the
                    // store nor the listeners see it.
                    if (gpsLocationEvent.getLongitude() <= 0 || gpsLocationEvent.getLatitude() <= 0) {
                        return;
                    }
                    dataManager.updateLocation(gpsLocationEvent);
                    BroadcastSender.broadcastCurrentLocation(gpsLocationEvent);
                    Logger.info("gps", "longititude:" + gpsLocationEvent.getLongitude() + ",latitude:"
                            + gpsLocationEvent.getLatitude());
                }
            }
        }

    }

    /**
     * Scan loop on the service thread using what=0 messages: each message runs one startScan and
     * queues the next after scanDelayMs.
     */
    private class ScanHandler extends Handler {

        // 扫描失败次数
        private int scanFailCount = 0;

        public void scheduleScan() {
            // hasMessages keeps repeated calls from queueing a second loop while one message is
            // already pending.
            if (!hasMessages(0)) {
                sendEmptyMessage(0);
            }
        }

        public void cancelScan() {
            // Resetting the count gives the next loop a full three attempts.
            scanFailCount = 0;
            removeMessages(0);
        }

        @Override
        public void handleMessage(Message msg) {
            if (wifiManager.startScan()) {
                scanFailCount = 0;
            } else {
                // After three failed startScan calls in a row (count 1, 2, 3), the loop returns
                // without rescheduling. Only a later scheduleScan restarts it.
                if (++scanFailCount >= 3) {
                    scanFailCount = 0;
                    return;
                }
            }
            // 按当前扫描间隔安排下一次扫描
            sendEmptyMessageDelayed(0, scanDelayMs.get());

        }
    }

    private void stopPollThread() {
        if (pollThread != null) {
            pollThread.shutdown();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed; the intent is not
        // used.
        return Service.START_STICKY;
    }

    /**
     * Only wakes the keep-alive thread that initService created; before init it does nothing.
     */
    public void startPollThread() {
        if (pollThread != null) {
            pollThread.wakeUp();
        }
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    public boolean isWifiEnabled() {
        return wifiOn;
    }

    /**
     * Synchronized with the other scan-state methods so the flag and the handler queue change
     * together.
     */
    public synchronized void setWifiEnabled(boolean enabled) {
        wifiOn = enabled;

        if (enabled) {
            // The handler is touched only when the state actually changes, so setting the same
            // value again does nothing more.
            if (!scanning) {
                scanning = true;
                scanHandler.scheduleScan();
            }
        } else {
            if (scanning) {
                scanning = false;
                scanHandler.cancelScan();
            }
        }
    }

    /**
     * Flips only the flag: unlike setWifiEnabled, it neither starts nor cancels scanning.
     */
    public boolean toggleWifiEnabled() {
        wifiOn = !wifiOn;
        return wifiOn;
    }

    public void handleWifiState(int state) {
        boolean enabled = false;
        switch (state) {
            // DISABLING clears the notification. Like DISABLED and UNKNOWN in the default branch,
            // it leaves enabled false, which cancels scanning.
            case WifiManager.WIFI_STATE_DISABLING:
                // wifi正在关闭时清除通知
                NotificationHelper.getInstance().cancelNotification();
                break;
            case WifiManager.WIFI_STATE_ENABLING:
            // ENABLING already counts as on, so scanning is scheduled before the radio is fully
            // up.
            case WifiManager.WIFI_STATE_ENABLED:
                enabled = true;
                break;
            default:
                break;
        }
        setWifiEnabled(enabled);
    }

    public WifiStateData getDataManager() {
        return dataManager;
    }

    public WifiBinder getBinder() {
        return binder;
    }

    public void initService() {

        if (!initialized) {
            Logger.info(TAG, "执行服务的初始化操作");
            initialized = true;

            //注册广播接收器
            WifiStateChangedReceiver.getInstance().register();
            // 初始化wifi的状态
            wifiOn = wifiManager.isWifiEnabled();

            // 如果wifi已经开启就设置为扫描状态，不然的话就默认不扫描
            if (scanHandler != null && wifiOn) {
                // If Wi-Fi is on but scanHandler is null, neither branch runs and nothing is
                // scheduled.
                scanning = true;
                scanHandler.scheduleScan();
            } else if (!wifiOn) {
                // wifi没有开启的话，清除通知栏消息
                NotificationHelper.getInstance().cancelNotification();
                Logger.info(TAG, "wifi没有开启，不开启扫描器");
            }

            // The tracker normally already exists from onCreate; it is reused and only started
            // here.
            if (locationTracker == null) {
                locationTracker = new LocationController(appContext,
                        new AmapLocationListener());
            }
            locationTracker.start();

            // New scan and keep-alive threads are created on each successful init, and
            // releaseResources asks both to stop.
            scanThread = new MonitorThread();
            scanThread.setPriority(4);
            scanThread.start();

            pollThread = new KeepAliveThread();
            pollThread.setPriority(2);
            pollThread.start();

            ScreenLockMonitor.getInstance().register();
            NotificationHelper.getInstance(); // starts listening for the security check results
        } else {
            Logger.info(TAG, "服务已经初始化过");
        }
    }

    public synchronized void onNetworkStateChanged(NetworkInfo.DetailedState state) {
        if (!initialized)
            return;

        // Scans pause while an IP address is being obtained; any other detailed state, including
        // CONNECTED and DISCONNECTED, resumes them.
        if (state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
            scanning = false;
            scanHandler.cancelScan();
        } else {
            scanning = true;
            scanHandler.scheduleScan();
        }
    }

    public synchronized void setScanning(boolean isScanning) {
        if (!initialized)
            return;

        if (isScanning) {
            scanning = true;
            scanHandler.scheduleScan();
        } else {
            scanning = false;
            scanHandler.cancelScan();
        }
    }

    public synchronized void syncWifiState() {
        if (!initialized)
            return;

        // Brings the flag into line with the live Wi-Fi state; when they already agree, nothing
        // happens.
        if (wifiManager.isWifiEnabled() && !scanning) {
            scanning = true;
            scanHandler.scheduleScan();
        } else if (!wifiManager.isWifiEnabled() && scanning) {
            scanning = false;
            scanHandler.cancelScan();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before initService runs, so getInstance is non-null during initialization.
        wifiStateService = this;
        Logger.info("jerry.deng", "执行service的初始化操作");

        appContext = this;
        dataManager = new WifiStateData();
        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        scanHandler = new ScanHandler();


        if (locationTracker == null) {
            locationTracker = new LocationController(appContext, new AmapLocationListener());
        }
        binder = new WifiBinder();

        // The security-check thread is started here rather than in initService, so it is not gated
        // by initialized; releaseResources still stops it.
        if (checkThread == null || !checkThread.isRunning()) {
            checkThread = new NetworkSecurityThread();
            checkThread.setPriority(3);
            checkThread.start();
        }

        // 开始动作
        initService();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.info(TAG, "执行service的结束操作");
        // Guarded by initialized, so if resources were already released this call only logs.
        releaseResources();
        WifiListenerBroadcaster.getInstance().release();
        // Announces the shutdown to any receiver registered for this action.
        sendBroadcast(new Intent("soldador.wifi.state.service.destroy"));
        Logger.info(TAG, "执行service的结束操作完成");

    }

    public void releaseResources() {
        // 如果还没有销毁的话，进行销毁的相关的操作
        if (initialized) {
            Logger.info(TAG, "执行service-->finalService的结束操作");

            // Cleared first, so the scan-state methods return early while teardown proceeds.
            initialized = false;

            if (scanning && scanHandler != null) {
                // 如果正在扫描wifi热点的话，停止扫描wifi热点
                Logger.info(TAG, "停止wifi扫描");
                scanHandler.cancelScan();
            }

            if (locationTracker != null) {
                // 停止定位服务
                Logger.info(TAG, "停止定位服务");
                locationTracker.stop();
            }

            // 停止扫描热点线程
            stopScanThread();
            // 停止网络监听线程
            stopPollThread();
            // 停止网络监视
            stopNetworkCheck();

            //注销广播接收器
            WifiStateChangedReceiver.getInstance().unregister();
            //解锁屏幕监听
            ScreenLockMonitor.getInstance().unregister();

            // 等待资源的回收
            try {
                // Gives the stopping threads half a second before the list is cleared; this blocks
                // the caller, which is the main thread when called from onDestroy.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            //清理数据
            synchronized (this.dataManager.getServerListLock()) {
                if (this.dataManager.getServerWifiList() != null) {
                    this.dataManager.getServerWifiList().clear();
                }
            }
        } else {
            Logger.info(TAG, "服务已经执行了结束相关任务的操作");
        }
    }

    private void stopScanThread() {
        // The scan thread and the data store's hotspot thread are stopped together.
        if (scanThread != null) {
            scanThread.requestStop();
            // 同时注销热点数据信息
            if (dataManager != null) {
                dataManager.stopHotspotThread();
            }
        }
    }

    public void startNetworkCheck(String bssid, String ssid, boolean connected) {
        // If the thread is missing or dead, a new one is started but this request is not queued,
        // so the caller has to ask again.
        if (checkThread != null && checkThread.isRunning()) {
            checkThread.queueCheck(bssid, ssid, connected);
        } else {
            checkThread = new NetworkSecurityThread();
            checkThread.setPriority(3);
            checkThread.start();
        }
    }

    public void startNetworkCheckForSsid(boolean needConect, String ssid) {
        if (checkThread != null && checkThread.isRunning()) {
            checkThread.startMonitoring(false, needConect, ssid);
        } else {
            checkThread = new NetworkSecurityThread();
            checkThread.setPriority(3);
            checkThread.start();
        }
    }

    public int checkNetwork(String bssid, String ssid) {
        // -1 means there is no check thread; otherwise the thread's recorded status for this
        // BSSID/SSID pair is returned.
        if (checkThread != null)
            return checkThread.getRecordedStatus(bssid, ssid);
        else
            return -1;
    }

    private void stopNetworkCheck() {
        if (checkThread != null) {
            checkThread.stopRunning();
            // Nulling the field lets startNetworkCheck build a fresh thread later.
            checkThread = null;
        }
    }

    public int getScanMode() {
        return scanMode.get();
    }

    /**
     *   手动设置服务发现的间隔
     */
    public void setScanMode(int mode) {

        // Starts at the long interval, so any mode other than 1 or 2 also gets 300000 ms, while
        // scanMode still records that mode.
        int frSeconds = LONG_SCAN_INTERVAL_MS;
        // An unchanged mode returns before the interval or the scan loop is touched.
        if (scanMode.get() == mode)
            return;
        Logger.info(TAG, "改变扫描的时间间隔为:" + ((1 == mode) ? LONG_SCAN_INTERVAL_MS
                : SHORT_SCAN_INTERVAL_MS));
        if (1 == mode) {
            frSeconds = LONG_SCAN_INTERVAL_MS;
        } else if (2 == mode) {
            frSeconds = SHORT_SCAN_INTERVAL_MS;
            // Only the short mode turns monitoring on; switching to the long mode does not turn it
            // off.
            dataManager.setMonitoring(true);
        }
        // 这里安全设置模式
        scanMode.set(mode);
        Logger.info(TAG, "扫描时间设置为:" + frSeconds);
        scanDelayMs.set(frSeconds);
        // A running loop is restarted so the new interval applies at once. For example, going from
        // 300000 to 10000 ms scans right away instead of up to five minutes later.
        if (scanning){
            scanHandler.cancelScan();

            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            scanHandler.scheduleScan();
        }
    }

}
