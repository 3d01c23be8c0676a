/*
 * Runs a background loop that turns each Wi-Fi scan result into server lookups and a
 * merchant-grouped list for the frontend. Each pass waits on the data manager's wifi-list lock for
 * a new list, copies and consumes it, then sorts the copy. buildMacQuery splits scanned entries
 * into those the cache resolves, which are counted for a new-hotspot broadcast, and uncached MACs,
 * which go into one request. fillMerchantInfo copies the returned merchants onto matching scanned
 * entries before they are cached. mergeByMerchant then groups entries by merchant id for
 * sendToFrontend, and requestStop ends the loop, after which the server and wifi lists are
 * cleared.
 */
package com.soldador.iwifi.service.monitor;

import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.lorletec.android.lib.security.LuluyouSecurityUtils;
import com.lorletec.android.lib.security.RSAOperationException;
import com.lorletec.android.lib.utils.Logger;
import com.lorletec.android.lib.utils.NetworkUtils;
import com.lorletec.android.lib.utils.StringUtils;
import com.lorletec.android.lib.utils.StorageUtils;
import com.alibaba.fastjson.JSON;
import com.soldador.iwifi.data.ApiUrls;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.entity.WifiItem;
import com.soldador.iwifi.service.WifiBinder;
import com.soldador.iwifi.service.WifiStateData;
import com.soldador.iwifi.service.WifiStateService;
import com.soldador.iwifi.service.broadcast.BroadcastSender;
import com.soldador.iwifi.service.network.JsonClientHelper;
import com.soldador.iwifi.service.network.NetworkFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonitorThread extends Thread implements JsonClientHelper.ResultCallback {
    public static final int MAX_RETRIES = 3;
    private static final String TAG = MonitorThread.class.getSimpleName();
    /**
     * True until run starts and again after it exits; requestStop sets it to end the loop at its
     * next check.
     */
    private boolean stopped = true;
    /**
     * Created once on the first run with headers from UserPrefs; its base URL is set again at the
     * start of every pass.
     */
    private JsonClientHelper requestClient = null;
    private List<WifiItem> scannedList = null;
    private WifiStateData dataManager = null;
    /**
     * MD5 signature compared and stored by isSignatureChanged.
     */
    private String lastSignature = "";
    /**
     * matchedCount and matchedItems hold the cache hits found by buildMacQuery during one pass.
     */
    private int matchedCount = 0;
    private List<WifiItem> matchedItems = new ArrayList<WifiItem>();

    public MonitorThread() {
        dataManager = WifiStateService.getInstance().getDataManager();
    }

    @Override
    public void run() {
        stopped = false;
        if (requestClient == null) {
            requestClient = NetworkFactory
                    .createJsonHelperForUrl(null);
            requestClient.addCommonHeaders(UserPrefs.getHeadersWithLocation());
        }
        Logger.info(TAG, "附件热点获取线程开始运行....");
        while (!stopped) {
            requestClient.setBaseUrl(ApiUrls.storeUrl);
            // Clears per-pass state, so a failed wait or request leaves nothing from the previous
            // scan.
            scannedList = null;
            matchedCount = 0;
            matchedItems.clear();
            synchronized (dataManager.getWifiListLock()) {
                try {
                    // Waits only when no list is pending, so a producer must notify the wifi-list
                    // lock after setting a list. requestStop only sets a flag, so a stop during
                    // this wait takes effect after the next notify.
                    if (dataManager.getWifiList() == null) {
                        dataManager.getWifiListLock().wait();
                    }
                    if (stopped)
                        break;
                    Logger.info(TAG, "有wifi列表数据来临，准备进行处理");
                    // Takes the list through WifiBinder.deepCopyList while the lock is still held.
                    scannedList = WifiBinder.deepCopyList(dataManager
                            .getWifiList());
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, e.getMessage());
                } finally {
                    // Runs on every path, including the break and any exception, so the pending
                    // list is consumed and the next pass waits for a new scan.
                    dataManager.setWifiList(null);
                }
            }
            if (scannedList != null) {
                // Uses WifiItem's natural ordering.
                Collections.sort(scannedList);
            }
            if (stopped) {
                break;
            }
            // Snapshot of the monitoring flag, taken before the request and cleared after the
            // frontend update when it was set.
            boolean sync = dataManager.isMonitoring();
            if (WifiStateService.getInstance().isWifiEnabled()
                    && scannedList != null && scannedList.size() > 0) {
                // Also fills matchedItems and matchedCount as a side effect. It returns null when
                // the cache resolves every entry, which skips the request.
                String query = buildMacQuery(scannedList, sync);
                Logger.info(TAG, "请求的mac地址列表是 :" + query);
                if (StringUtils.isNotEmpty(query)) {
                    try {
                        List<WifiItem> items = requestClient.getListFromData(
                                WifiItem.class, query);
                        Logger.info(TAG, "返回的数据是:" + items.toString());
                        if (items != null && items.size() > 0) {
                            for (WifiItem wifiItem : items) {
                                // Copies each returned merchant onto every scanned entry whose MAC
                                // is in its MAC list, before the items are cached.
                                fillMerchantInfo(scannedList, wifiItem);
                            }
                            dataManager.updateCache(items, false);
                        }
                    } catch (Exception e) {
                        Logger.info(TAG, "发生的异常时:" + e.getMessage());
                    }
                }
                // The broadcast depends only on cache hits from buildMacQuery, so it can fire even
                // when no request was made.
                if (matchedCount > 0) {
                    BroadcastSender.broadcastNewHotspots(matchedItems,
                            matchedCount);
                }
            } else {
                Logger.info(TAG, "没有得到数据11111");
            }
            // Runs on every pass; with a null or empty scan list, mergeByMerchant returns an empty
            // list.
            dataManager.sendToFrontend(mergeByMerchant(scannedList));
            if (sync) {
                dataManager.setMonitoring(false);
            }
            if (stopped) {
                break;
            }
        }
        // After the loop, clears the server list under its own lock, then the wifi list.
        synchronized (dataManager.getServerListLock()) {
            if (dataManager.getServerWifiList() != null) {
                dataManager.getServerWifiList().clear();
                Logger.info("scannedList", "清除数据成功");
            }
        }
        dataManager.clearWifiList();
        Logger.info(TAG, "监控线程停止运行");
        stopped = true;
    }

    /**
     * Keeps only entries with a non-empty merchantId, one per merchant. The first entry seen for a
     * merchant becomes the representative, and its mechantMacList collects every MAC of that
     * merchant. The output order follows the HashMap key order.
     */
    private List<WifiItem> mergeByMerchant(List<WifiItem> orgList) {
        List<WifiItem> finalList = new ArrayList<WifiItem>();
        if (orgList != null && orgList.size() > 0) {
            Map<String, WifiItem> map = new HashMap<String, WifiItem>();
            for (WifiItem wifiItem : orgList) {
                if (StringUtils.isNotEmpty(wifiItem.merchantId)) {
                    if (map.containsKey(wifiItem.merchantId)) {
                        Logger.info(TAG, "该商户信息已经包含在列表中了");
                        WifiItem curr = map.get(wifiItem.merchantId);
                        // Example: A at -70 then B at -50 for the same merchant gives
                        // compareSignalLevel(-70, -50) < 0, so B's MAC is inserted at index 0 and
                        // becomes the representative's mac, giving [B, A].
                        if (WifiManager.compareSignalLevel(curr.mRssi,
                                wifiItem.mRssi) > 0) {
                            Logger.info(TAG, "找到一个信号强度大的wifi");
                            curr.mechantMacList.add(wifiItem.mac);
                        } else {
                            curr.mechantMacList.add(0, wifiItem.mac);
                            curr.mac = wifiItem.mac;
                        }
                    } else {
                        // The representative's list gets its own MAC; an existing list is appended
                        // to, not replaced.
                        if (wifiItem.mechantMacList == null) {
                            wifiItem.mechantMacList = new ArrayList<String>();
                        }
                        wifiItem.mechantMacList.add(wifiItem.mac);
                        map.put(wifiItem.merchantId, wifiItem);
                    }
                }
            }
            if (map != null) {
                for (String key : map.keySet()) {
                    finalList.add(map.get(key));
                }
            }
        }
        if (finalList != null && finalList.size() > 0) {
            // Hands the grouped items to the data manager only when at least one merchant was
            // found.
            dataManager.fillMerchantMacs(finalList);
        }
        return finalList;
    }

    /**
     * Joins the merchant's MACs into one lowercase string, each followed by '&', and matches
     * scanned entries by case-insensitive substring. Example: [AA:BB, CC:DD] gives "aa:bb&cc:dd&",
     * so a scanned mac cc:dd matches. Does nothing when the merchant or its MAC list is null or
     * empty.
     */
    private void fillMerchantInfo(List<WifiItem> originList, WifiItem merchant) {
        if (merchant != null && merchant.mechantMacList != null
                && merchant.mechantMacList.size() != 0) {
            StringBuilder macSb = new StringBuilder();
            for (String mac : merchant.mechantMacList) {
                macSb.append(mac + "&");
            }
            String searchMac = macSb.toString().toLowerCase();
            if (originList != null && originList.size() > 0) {
                for (WifiItem wifiItem : originList) {
                    if (searchMac.contains(wifiItem.mac.toLowerCase())) {
                        Logger.info(TAG, "找到指定的mac=" + wifiItem.mac);
                        wifiItem.merchantId = merchant.merchantId;
                        wifiItem.merchantName = merchant.merchantName;
                        wifiItem.merchantAddress = merchant.merchantAddress;
                        wifiItem.merchantId = merchant.merchantId;
                        wifiItem.merchantThumbPath = merchant.merchantThumbPath;
                        wifiItem.merchantDesc = merchant.merchantDesc;
                        wifiItem.nCollectionCount = merchant.nCollectionCount;
                        wifiItem.nPraiseNumber = merchant.nPraiseNumber;
                        wifiItem.nProductNumber = merchant.nProductNumber;
                        wifiItem.promotion = merchant.promotion;
                    }
                }
            }
        }
    }

    private WifiItem checkMerchantMacs(List<WifiItem> fromCache,
            WifiItem wifiItem) {
        List<String> macs = wifiItem.mechantMacList;
        if (macs != null && macs.size() > 0 && fromCache != null
                && scannedList.size() > 0) {
            for (int i = scannedList.size() - 1; i >= 0; i--) {
                containsMac(macs, scannedList.get(i).mac);
            }
        }
        return null;
    }

    /**
     * Checks every entry without stopping early. Returns true when any entry equals currMac
     * exactly (case-sensitive), and false for an empty list.
     */
    private boolean containsMac(List<String> macs, String currMac) {
        boolean cached = false;
        for (String macItem : macs) {
            cached = macItem.equals(currMac) ? true : cached;
        }
        return cached;
    }

    /**
     * Builds a JSON array of ServiceSetId/Mac objects and wraps it as Data (the securityOperation
     * output), Sign (getSign over the same array text) and Kind 2.
     */
    private String buildSecureBody(List<WifiItem> items) {
        JSONArray array = new JSONArray();
        String data = "";
        for (WifiItem wifiItem : items) {
            JSONObject j = new JSONObject();
            try {
                j.put("ServiceSetId", wifiItem.ssid);
                j.put("Mac", wifiItem.mac);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(j);
        }
        try {
            data = LuluyouSecurityUtils.getInstance(
                    WifiStateService.getInstance()).securityOperation(
                    array.toString(), 0, 8, null);
        } catch (RSAOperationException e) {
            e.printStackTrace();
        }
        JSONObject result = new JSONObject();
        try {
            result.put("Data", data);
            result.put(
                    "Sign",
                    LuluyouSecurityUtils
                            .getInstance(WifiStateService.getInstance())
                            .getSign(array.toString(), 0));
            result.put("Kind", 2);
        } catch (Exception e) {
        }
        return result.toString();
    }

    /**
     * Returns true at the first exact, case-sensitive match of mySsid in excludeSsids.
     */
    private boolean containsAny(String mySsid, String[] excludeSsids) {
        boolean cached = false;
        for (String ssid : excludeSsids) {
            if (ssid.equals(mySsid)) {
                cached = true;
                break;
            }
        }
        return cached;
    }

    /**
     * Only sets the flag; run sees it once the current wait or request returns.
     */
    public void requestStop() {
        stopped = true;
    }

    /**
     * Starts with "from=mac" and appends one data[] parameter for each entry mergeFromCache cannot
     * resolve; resolved entries go to matchedItems. Example: uncached m1 and m2 give
     * "from=mac&data[]=m1&data[]=m2" once the trailing '&' is removed.
     */
    private String buildMacQuery(List<WifiItem> wifiList, boolean sync) {
        StringBuilder query = new StringBuilder();
        query.append("from=mac");
        List<String> macs = new ArrayList<String>();
        for (WifiItem wifiItem : wifiList) {
            WifiItem item = dataManager.mergeFromCache(wifiItem);
            if (item == null) {
                macs.add(wifiItem.mac);
            } else {
                matchedItems.add(item);
                matchedCount++;
            }
        }
        if (macs.size() > 0) {
            query.append("&");
            for (String mac : macs) {
                query.append("data[]=" + mac + "&");
            }
            if (query.toString().endsWith("&")) {
                query.deleteCharAt(query.length() - 1);
            }
            return query.toString();
        }
        return null;
    }

    /**
     * Runs only when the network is available and isSignatureChanged returns false. It then posts
     * with no delay between attempts until one returns without throwing or the thread is stopped,
     * and logs the elapsed time after each attempt.
     */
    private void fetchNearbyHotspots(String query, boolean checkNetwork) {
        boolean isOk = false;
        if (NetworkUtils.isNetworkAvailable(WifiStateService
                .getInstance()) && !isSignatureChanged(query)) {
            Long startTime = System.currentTimeMillis();
            Logger.info(TAG, "开始时间为:" + startTime);
            while (!isOk && !stopped) {
                try {
                    String data = requestClient.postForItems(query, this);
                    Logger.info(TAG, "请求的数据是：" + query);
                    Logger.info(TAG, "返回的数据是:" + data);
                    isOk = true;
                    if (!TextUtils.isEmpty(data)) {
                        List<WifiItem> items = JSON.parseArray(data,
                                WifiItem.class);
                        if (items != null && items.size() >= 1) {
                            Logger.info(TAG, "获取附近热点数据成功，并且有数据");
                            Iterator<WifiItem> iterator = items.iterator();
                            List<WifiItem> wifiItems = new ArrayList<WifiItem>();
                            while (iterator.hasNext()) {
                                WifiItem wifiItem = iterator.next();
                            }
                        } else {
                            Logger.info(TAG, "获取附近热点数据成功，但是没有数据");
                        }
                    }
                    isOk = true;
                } catch (Exception e) {
                }
                Logger.info(
                        TAG,
                        "获取钥匙时间为:"
                                + (System.currentTimeMillis() - startTime));
            }
        }
    }

    /**
     * Returns true for an empty request or when the request's MD5 equals lastSignature.
     * lastSignature is compared and replaced only when it already holds a value.
     */
    private boolean isSignatureChanged(String request) {
        boolean same = false;
        if (!TextUtils.isEmpty(request)) {
            String signature = StorageUtils.getMd5(request);
            if (!TextUtils.isEmpty(lastSignature)) {
                same = lastSignature.equals(signature);
                lastSignature = signature;
            }
        } else {
            same = true;
        }
        return same;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        stopped = true;
        dataManager.stopHotspotThread();
    }

    /**
     * Result codes and extra info from requests that use this object as callback get no handling.
     */
    @Override
    public void onResultCode(int result) {
    }

    @Override
    public void onExtraInfo(Map<String, Object> extraInfo) {
    }
}
