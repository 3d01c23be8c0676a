/*
 * Answers the service's IPC calls by delegating to the WifiStateService singleton, its
 * WifiStateData manager, the system WifiManager and the WifiConnector, WifiStateChangedReceiver
 * and WifiListenerBroadcaster helpers. Wi-Fi list requests fall back from the server list to live
 * scan results filtered through the data manager's cache and merged per merchant.
 * Current-connection requests fall back from the cached item to WifiManager's connection info.
 * Some query-named methods change service state: isEnabled toggles Wi-Fi, isAutoConnect
 * initialises the service and isLocked releases its resources.
 */
package com.soldador.iwifi.service;

import android.content.Context;
import android.location.Location;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.RemoteException;
import android.provider.Settings;

import com.lorletec.android.lib.utils.Logger;
import com.lorletec.android.lib.utils.StringUtils;
import com.soldador.iwifi.entity.WifiItem;
import com.soldador.iwifi.service.connector.WifiConnector;
import com.soldador.iwifi.service.listener.WifiStateChangedReceiver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiBinder extends IWifiServiceCallback.Stub {

    final public static int STATUS_IDLE = 0;

    public final static int STATUS_CONNECTING = 1;

    public final static int STATUS_CONNECTED = 2;

    public final static int STATUS_FAILED = -1;

    public final static int LEVEL_NONE = 0;

    public final static int LEVEL_WEAK = 1;

    public final static int LEVEL_MEDIUM = 2;

    public final static int LEVEL_STRONG = 3;

    private static final String TAG = "WifiBinder";

    /**
     * Security codes compared against WifiItem.security in addWifiItem.
     */
    public final static int SECURITY_OPEN = 0;

    public final static int SECURITY_WEP = 1;

    public final static int SECURITY_WPA = 2;

    public final static int SECURITY_WPA2 = 3;

    /**
     * Data manager shared with the service; it holds the server list, the scan cache, the current
     * item, the coordinates with their lock, and the location.
     */
    private WifiStateData wifiController = null;

    private WifiManager wifiManager = null;

    /**
     * Both lookups go through WifiStateService.getInstance(), so the service singleton must
     * already exist when a binder is constructed.
     */
    public WifiBinder() {
        wifiController = WifiStateService.getInstance().getDataManager();
        wifiManager = (WifiManager) WifiStateService.getInstance()
                .getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Keeps one item per non-empty merchantId, dropping items without one, and collects every mac
     * of that merchant in the kept item's mechantMacList. The first item seen for a merchant is
     * kept and seeds the list with its own mac, reusing any list it already carries. Input items
     * are changed in place, and the result follows HashMap iteration order rather than input
     * order.
     */
    private List<WifiItem> dedupeByMerchant(List<WifiItem> list) {
        List<WifiItem> toRetn = new ArrayList<WifiItem>();
        if (list != null && list.size() > 0) {
            Map<String, WifiItem> merchantMap = new HashMap<String, WifiItem>();
            for (WifiItem item : list) {
                if (StringUtils.isNotEmpty(item.merchantId)) {
                    if (merchantMap.containsKey(item.merchantId)) {
                        Logger.debug(TAG, "该商户信息已经包含在列表中了");
                        WifiItem base = merchantMap.get(item.merchantId);
                        // A positive result means the kept item's signal is stronger, so the new
                        // mac is appended; otherwise, ties included, it goes to the front and
                        // becomes the kept item's mac. Example: base -70 and item -50 compare
                        // negative, giving [item.mac, base.mac] with base.mac set to item.mac.
                        int comResult = WifiManager.compareSignalLevel(
                                base.mRssi, item.mRssi);
                        if (comResult > 0) {
                            Logger.debug(TAG, "找到一个信号强度大的wifi");
                            base.mechantMacList.add(item.mac);
                        } else {
                            base.mechantMacList.add(0, item.mac);
                            base.mac = item.mac;
                        }
                    } else {
                        if (item.mechantMacList == null) {
                            item.mechantMacList = new ArrayList<String>();
                        }
                        item.mechantMacList.add(item.mac);
                        merchantMap.put(item.merchantId, item);
                    }
                }
            }
            if (merchantMap != null) {
                for (String merchantId : merchantMap.keySet()) {
                    toRetn.add(merchantMap.get(merchantId));
                }
            }
        }
        return toRetn;
    }

    /**
     * Returns the server list as stored whenever it has items; only a null or empty server list
     * triggers the scan-result path.
     */
    @Override
    public List<WifiItem> getWifiItems() throws RemoteException {
        List<WifiItem> coll = wifiController.getServerWifiList();
        if (coll == null || coll.size() == 0) {
            coll = WifiStateChangedReceiver.getInstance().toWifiItems(
                    wifiManager.getScanResults());
            if (coll != null && coll.size() > 0) {
                WifiItem item = null;
                // Walking from the end lets remove(i) drop items whose cache merge returns null
                // without skipping the element that would shift into index i.
                for (int i = coll.size() - 1; i >= 0; i--) {
                    item = coll.get(i);
                    if (wifiController.mergeFromCache(item) == null) {
                        coll.remove(i);
                    }
                }
                coll = dedupeByMerchant(coll);
            }
        }
        return coll;
    }

    /**
     * Copies the first two coordinates into a three-slot array, leaving slot 2 at 0.0, or returns
     * null when no coordinates are set; the read is done while holding the data manager's location
     * lock.
     */
    @Override
    public double[] getSignalStrengths() throws RemoteException {
        double[] values = new double[3];
        synchronized (wifiController.getLocationLock()) {
            double[] temp = wifiController.getCoordinates();
            if (temp != null) {
                values[0] = temp[0];
                values[1] = temp[1];
            } else {
                values = null;
            }
            return values;
        }
    }

    /**
     * Flips the service's stored Wi-Fi flag, applies it to the radio and returns whether
     * WifiManager accepted it. With the new flag true in airplane mode, the flag is flipped back
     * and false is returned without touching the radio. Each failed setWifiEnabled also flips the
     * flag back, so it follows the radio.
     */
    @Override
    public boolean isEnabled() throws RemoteException {
        boolean flag = false;
        boolean enabled = WifiStateService.getInstance().toggleWifiEnabled();
        int airPlanMode = Settings.System.getInt(WifiStateService
                        .getInstance().getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0);
        // AIRPLANE_MODE_ON reads 1 when on; a missing setting counts as off through the default 0.
        if (enabled && airPlanMode == 1) {
            Logger.debug(TAG, "手机处于飞行模式!");
            WifiStateService.getInstance().toggleWifiEnabled();
        } else {
            int state = wifiManager.getWifiState();
            // When the new flag is true and Wi-Fi is already on or turning on, the radio is kept
            // on.
            if (enabled
                    && (state == WifiManager.WIFI_STATE_ENABLING || state == WifiManager.WIFI_STATE_ENABLED)) {
                flag = wifiManager.setWifiEnabled(true);
                if (flag == false) {
                    WifiStateService.getInstance().toggleWifiEnabled();
                }
            } else {
                // Example: new flag false with the radio enabled sends setWifiEnabled(false) and,
                // on success, also stops scanning through setScanning(false).
                flag = wifiManager.setWifiEnabled(enabled);
                if (flag == true) {
                    WifiStateService.getInstance().setScanning(enabled);
                } else {
                    WifiStateService.getInstance().toggleWifiEnabled();
                }
            }
        }
        return flag;
    }

    /**
     * wifi是否正在扫描
     */
    @Override
    public boolean isScanning() throws RemoteException {
        // Reports the service's isWifiEnabled value; WifiManager is not queried.
        return WifiStateService.getInstance().isWifiEnabled();
    }

    /**
     * Returns null while the radio is off. Otherwise the data manager's current item is returned
     * if set; if not, one is built from connection info when the supplicant state maps to
     * CONNECTED, or to OBTAINING_IPADDR with an address already assigned.
     */
    @Override
    public WifiItem getCurrentWifi() throws RemoteException {
        WifiItem item = null;
        if (wifiManager.isWifiEnabled()) {
            WifiInfo info = wifiManager.getConnectionInfo();
            item = wifiController.getCurrentWifi();
            if (item == null) {
                if (null != info) {
                    DetailedState ds = WifiInfo.getDetailedStateOf(info
                            .getSupplicantState());
                    if (DetailedState.CONNECTED == ds) {
                        item = new WifiItem();
                        item.ssid = StringUtils.normalize(info.getSSID());
                        item.mac = info.getBSSID();
                        item.mRssi = info.getRssi();
                    } else if (DetailedState.OBTAINING_IPADDR == ds) {
                        // An address of 0 means none is assigned yet, so no item is built and null
                        // is returned.
                        if (info.getIpAddress() != 0) {
                            item = new WifiItem();
                            item.ssid = StringUtils.normalize(info.getSSID());
                            item.mac = info.getBSSID();
                            item.mRssi = info.getRssi();
                        }
                    }
                    if (null != item) {
                        // Caching the built item makes later calls return it from the data manager
                        // without reading connection info again.
                        wifiController.setCurrentWifi(item, false, false);
                    }
                }
            }
        }
        return item;
    }

    /**
     * Connects only items whose security is SECURITY_OPEN, handing SECURITY_WPA to the connector
     * for them; a null item or any other security value is logged and returns 0 without
     * connecting.
     */
    @Override
    public int addWifiItem(WifiItem item) throws RemoteException {
        int result = 0;
        int security;
        if (null != item && item.security == SECURITY_OPEN) {
            security = SECURITY_WPA;
        } else {
            Logger.debug(TAG, "传入的wifiitem为空");
            security = -1;
        }
        if (-1 != security) {
            Logger.debug(TAG, "执行具体的连接");
            result = WifiConnector.connectByMode(WifiStateService.getInstance(),
                    wifiManager, item, security);
            // The timeout task starts after every connect attempt, whatever result the connector
            // returned.
            WifiStateChangedReceiver.getInstance().startTimeoutTask();
        }
        return result;
    }

    @Override
    public int removeWifiItem(WifiItem item) throws RemoteException {
        return WifiConnector.forgetItem(wifiManager, item);
    }

    @Override
    public int updateWifiItem(WifiItem item) throws RemoteException {
        return WifiConnector.updateNetwork(wifiManager, item);
    }

    @Override
    public boolean isAutoConnect() throws RemoteException {
        // Initialises the service as a side effect; the result is always true.
        WifiStateService.getInstance().initService();
        return true;
    }

    @Override
    public boolean isLocked() throws RemoteException {
        // Releases the service's resources as a side effect; the result is always true.
        WifiStateService.getInstance().releaseResources();
        return true;
    }

    /**
     * Copies by writing the list to an in-memory byte array with Java serialization and reading it
     * back, so the list and each element must be Serializable or an IOException is thrown; a null
     * list returns null.
     */
    public static <T> List<T> deepCopyList(List<T> src) throws IOException,
            ClassNotFoundException {
        if (src == null) {
            return null;
        }
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(src);
        // 再从内存中写回流
        ByteArrayInputStream byteInput = new ByteArrayInputStream(
                byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteInput);
        @SuppressWarnings("unchecked")
        List<T> dest = (List<T>) in.readObject();
        return dest;
    }

    /**
     * Same serialization round trip for a single object; a null source returns null.
     */
    public static <T> T deepCopy(T source) throws IOException,
            ClassNotFoundException {
        if (source == null) {
            return null;
        }
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(source);
        ByteArrayInputStream byteInput = new ByteArrayInputStream(
                byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteInput);
        @SuppressWarnings("unchecked")
        T dest = (T) in.readObject();
        return dest;
    }

    /**
     * 设置wifi状态
     */
    @Override
    public void notifyState(int state) throws RemoteException {
        // Stores the scan mode that getWifiCount later returns.
        WifiStateService.getInstance().setScanMode(state);
    }

    /**
     * Has no effect; the call returns without changing anything.
     */
    @Override
    public void setWifiEnabled(boolean enable) throws RemoteException {
    }

    /**
     * 获取wifi扫描周期
     */
    @Override
    public int getWifiCount() throws RemoteException {
        // Returns the scan mode last stored through notifyState.
        return WifiStateService.getInstance().getScanMode();
    }

    @Override
    public void setScanning(boolean scan) throws RemoteException {
    }

    /**
     * 注册回调接口
     */
    @Override
    public void registerCallback(WifiServiceListener callback)
            throws RemoteException {
        // The broadcaster ignores null; since it is a singleton with one static list,
        // registrations are shared by all binders.
        WifiListenerBroadcaster.getInstance().register(callback);
    }

    /**
     * 去掉注册回调接口
     */
    @Override
    public void unregisterCallback(WifiServiceListener callback)
            throws RemoteException {
        WifiListenerBroadcaster.getInstance().unregister(callback);
    }

    /**
     * 更新连接体验数据
     */
    @Override
    public void updateConnection(String reportKey, String mac,
                                 boolean sucFlag) throws RemoteException {
        WifiStateService.getInstance().startNetworkCheck(reportKey, mac,
                sucFlag);
    }

    @Override
    public void notifyConnection(boolean sucFlag, String reportKey)
            throws RemoteException {
        // Forwards to the service's SSID-based check with the arguments reordered, success flag
        // first.
        WifiStateService.getInstance().startNetworkCheckForSsid(sucFlag,
                reportKey);
    }

    @Override
    public int lookupCode(String ssid, String bssid) throws RemoteException {
        return WifiStateService.getInstance().checkNetwork(ssid, bssid);
    }

    @Override
    public WifiItem findWifiItem(String bssid) throws RemoteException {
        return wifiController.getCachedItem(bssid);
    }

    @Override
    public Location getLocation() throws RemoteException {
        return wifiController.getLocation();
    }

    @Override
    public void notifyEvent(int mode, String subAction, int msg)
            throws RemoteException {
        wifiController.updateMerchantStat(mode, subAction, msg);
    }
}
