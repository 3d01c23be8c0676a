/*
 * Holds the shared state of the wifi service: the last location fix, the latest scan list, the
 * list returned by the server, a merchant cache keyed by MAC address, and the enabled and
 * monitoring flags. Each group of data has its own lock object, so location, server list, scan
 * list and cache can be updated at the same time without blocking each other. Scan results come in
 * through publishWifiList, which wakes threads waiting on the wifi list lock. Server results come
 * in through setServerWifiList or sendToFrontend, which also broadcasts them. Merchant data enters
 * the cache through updateCache and cacheItem, and mergeFromCache, getCachedItem and the stat
 * updates read it back.
 */
package com.soldador.iwifi.service;

import android.location.Location;
import android.text.TextUtils;

import com.lorletec.android.lib.utils.Logger;
import com.lorletec.android.lib.utils.StringUtils;
import com.amap.api.location.AMapLocation;
import com.soldador.iwifi.entity.WifiItem;
import com.soldador.iwifi.service.broadcast.BroadcastSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 对服务中需要使用的到相关数据进行统一封装
 */
public class WifiStateData
{
    private static final String TAG                     = "WifiStateServiceData";
    
    /**
     * Upper bound that updateCache checks before it inserts a batch. It is compared against the
     * number of new items plus the current number of map keys.
     */
    private static final int    MAX_CACHE_SIZE          = 50;
    
    public static final String  SEPARATOR               = "^~^";
    
    // 用于同步处理数据
    private Object locationLock       = new Object();
    /**
     * Only the getters and setters of serverWifiList take this lock, and findServerWifiBySsidMac
     * takes it as well.
     */
    private Object serverListLock     = new Object();
    private Object wifiListLock       = new Object();
    private Object cacheLock          = new Object();

    
    /**
     * Longitude at index 0 and latitude at index 1. A value of 0.0 means no usable fix.
     * updateLocation writes these under locationLock, and getCoordinates reads them under the same
     * lock.
     */
    private double[] coordinates    = { 0.0, 0.0 };
    private Location location       = null;
    
    // 最近从服务端查询的wifi数据
    private List<WifiItem> serverWifiList = null;

    
    private WifiItem        currentWifi  = null;
    private List<WifiItem>  wifiList     = new ArrayList<WifiItem>();

    /**
     * Merchant cache. One WifiItem can be stored under several MAC keys, one for each merchant
     * MAC, so the map size counts keys rather than distinct items.
     */
    private Map<String, WifiItem> itemsByMac    = new HashMap<String, WifiItem>();

    /**
     * Atomic flags, so other threads can read and set them without taking any of the lock objects.
     */
    private AtomicBoolean monitoring = new AtomicBoolean(false);
    private AtomicBoolean enabled    = new AtomicBoolean(true);
    
    public boolean isEnabled()
    {
        return this.enabled.get();
    }
    
    /**
     * 设置启用状态并通知服务
     * @param value
     */
    public void setEnabled(boolean value)
    {
        // Setting the flag also asks the service singleton to start its poll thread, whether the
        // new value is true or false.
        this.enabled.set(value);
        // 唤醒服务中的线程
        WifiStateService.getInstance().startPollThread();
    }
    
    public int getCacheSize()
    {
        // Counts MAC keys. An item stored under three merchant MACs counts three times.
        return itemsByMac.size();
    }

    public void setMonitoring(boolean value)
    { 
        this.monitoring.set(value);
    }
    public boolean isMonitoring()
    {
        return monitoring.get();
    }
    
    /**
     * 设置当前的wifi item
     * @param wifi
     */
    public void setCurrentWifi(WifiItem wifi, boolean clearStat, boolean force)
    {
        this.currentWifi = wifi;
    }
    
    /**
     * 获取当前连接上的wifi
     * @return
     */
    public WifiItem getCurrentWifi()
    {
        return currentWifi;
    }

    /**
     * Exposed so that callers can hold the cache lock across several calls that must not
     * interleave with cache updates.
     */
    public Object getCacheLock()
    {
        return this.cacheLock;
    }
    
    /**
     * 更新缓存到服务中
     * 此需要在新增加的热点列表中添加<br/>
     * 设置商户的mac列表（如果存在）
     * @param newItems
     */
    public void updateCache(List<WifiItem> newItems, boolean flushData)
    {
        // Runs in three stages: an optional flush, then a size check, then indexing each new item
        // under every merchant MAC it carries.
        synchronized (cacheLock)
        {
            if (flushData)
            {
                itemsByMac.clear();
            }
            
            if (null != newItems)
            {
                // If the batch would push the total over the limit, the whole cache is dropped
                // first. For example, 30 existing keys plus 25 new items gives 55, which is over
                // 50, so the map is cleared before the 25 items are indexed.
                if (newItems.size() + itemsByMac.size() > WifiStateData.MAX_CACHE_SIZE)
                {
                    itemsByMac.clear();
                }
               
                for (WifiItem item : newItems)
                {
                    List<String> mechantMacList = item.mechantMacList;
                    if (null != mechantMacList && mechantMacList.size() > 0)
                    {
                        for(String mac : mechantMacList)
                        {
                            // Keys are lowercased here. Other lookups use the key as given, so
                            // callers must pass the same lowercase form to find these entries.
                            itemsByMac.put(mac.toLowerCase(), item);
                        }
                    }
                    if (null != mechantMacList)
                    {
                        // Once indexed, the item's merchant MAC list is emptied. fillMerchantMacs
                        // can later rebuild it from the cache keys.
                        mechantMacList.clear();
                    }
                }
            }
        }
    }
    
    /**
     * 将wifi item加入缓存（如果其mac尚未存在）
     * @param wifiItem
     */
    public void cacheItem(WifiItem wifiItem)
    {
        synchronized (cacheLock)
        {
            if (null != this.itemsByMac)
            {
                // The first item stored under a MAC wins. A later item with the same MAC is
                // ignored, and the MAC is used without lowercasing.
                if (this.itemsByMac.containsKey(wifiItem.mac))
                {
                    // 已包含
                }
                else
                {
                    this.itemsByMac.put(wifiItem.mac, wifiItem);
                }
            }
        }
    }
    
    /**
     * 构造位置信息的连接<br/>
     * 如果无效，则返回空<br/>
     * 连接格式： ?Longitude=1.0&Latitude=2.0<br/>
     * @return 
     */
    public String buildLocationQuery()
    {
        StringBuilder builder = new StringBuilder();
        
        String longitude = "0.0";
        String latitude  = "0.0";
        
        // Reads a copy taken under locationLock, so both values come from the same update.
        double[] ds = this.getCoordinates();
        if (null != ds && ds.length > 1)
        {
            longitude = String.valueOf(ds[0]);
            latitude  = String.valueOf(ds[1]);
        }
        
        // A zero coordinate in either position means there is no fix, so an empty string is
        // returned. updateLocation zeroes both values whenever either one is not above 0.01.
        if ("0.0".equals(longitude) || "0.0".equals(latitude))
        {
            return builder.toString();
        }
        else
        {
            // For example, coordinates {116.4, 39.9} produce "?Longitude=116.4&Latitude=39.9".
            builder.append("?Longitude=" + longitude + "&Latitude=" + latitude); //$NON-NLS-1$
        }
        
        return builder.toString();
    }
    
    public List<WifiItem> getWifiList()
    {
        synchronized(this.wifiListLock)
        {
            // Returns the live list rather than a copy, so code that iterates it needs to
            // synchronize on getWifiListLock itself.
            return this.wifiList;
        }
    }
    
    public void setWifiList(List<WifiItem> wifiList)
    {
        this.wifiList = wifiList;
    }
    
    public Object getWifiListLock()
    {
        return this.wifiListLock;
    }

    /**
     * 更新缓存中指定的item<br/>
     * <b>根据mac地址查找</b><br/>
     * @param wifiItem
     */
    public void updateCachedItem(WifiItem wifiItem)
    {
        // Only id and message are refreshed, and only when the MAC is already cached. Null items
        // and items with an empty MAC are ignored.
        if (null == wifiItem || TextUtils.isEmpty(wifiItem.mac))
        {
            return;
        }
        synchronized (cacheLock)
        {
            if (this.itemsByMac.containsKey(wifiItem.mac))
            {
                WifiItem item = this.itemsByMac.get(wifiItem.mac);
                item.id   = wifiItem.id;
                item.message    = wifiItem.message;
            }
        }
        
    }
    
    /**
     * 清除缓存中的所有元素
     */
    public void clearCache()
    {
        synchronized (cacheLock)
        {
            if (null != itemsByMac)
            {
                itemsByMac.clear();
            }
        }
    }
    
    /**
     * 清除缓存中的指定元素
     * @param value
     */
    public void removeFromCache(List<String> value)
    {
        synchronized (cacheLock)
        {
            for (String key : value)
            {
                // Keys are removed exactly as given. Any other MAC keys that point at the same
                // item stay in place.
                this.itemsByMac.remove(key);
            }
        }
    }
    
    /**
     * 将缓存中的商户数据复制到指定的item中
     * @param origin
     */
    public WifiItem mergeFromCache(WifiItem origin)
    {
        // The copy goes both ways. Merchant and popularity fields flow from the cached item into
        // origin, while ssid, mac and signal strength flow from origin into the cached item. The
        // cached object is returned, not origin, and null is returned when nothing matches.
        WifiItem target = null;
        if (null == origin || StringUtils.isEmpty(origin.mac))
        {
            return target;
        }
        synchronized(cacheLock)
        {
            if (null != itemsByMac && itemsByMac.size() > 0)
            {
                if (itemsByMac.containsKey(origin.mac))
                {
                    WifiItem cached = itemsByMac.get(origin.mac);
                    // 设置商户的信息
                    origin.merchantName      = cached.merchantName;
                    origin.merchantAddress   = cached.merchantAddress;
                    origin.merchantId        = cached.merchantId;
                    origin.merchantThumbPath = cached.merchantThumbPath;
                    origin.merchantDesc = cached.merchantDesc;
                    //商户人气信息
                    origin.nCollectionCount = cached.nCollectionCount;
                    origin.nPraiseNumber = cached.nPraiseNumber;
                    origin.nProductNumber = cached.nProductNumber;
                    origin.promotion = cached.promotion;
               
                    
                    cached.ssid   = origin.ssid;
                    cached.mac   = origin.mac;
                    cached.mRssi  = origin.mRssi;
                    
                    target = cached;
                
                }
            }
        }
        
        return target;
    }
 
    private String findCachedMac(String[] source)
    {
        for (String mac:source)
        {
            if (this.itemsByMac.containsKey(mac))
            {
                return mac;
            }
        }
        
        return null;
    }
    
    /**
     * 清除缓存中的wifi信息
     */
    public void clearWifiList()
    {
        // Empties the list object in place, so anyone holding a reference from getWifiList sees it
        // emptied too.
        synchronized(wifiListLock)
        {
            if (null != this.wifiList)
            {
                this.wifiList.clear();
            }
        }
    }
    
    /**
     * 公布新的wifi列表数据
     * @param wifiList
     */
    public void publishWifiList(List<WifiItem> wifiList)
    {
        synchronized (wifiListLock)
        {
            Logger.log("wifi_list","传递的wifi列表不为空");
            // The list reference is replaced while the monitor is held. notifyAll must be called
            // while the monitor is owned, or it throws IllegalMonitorStateException.
            this.wifiList = wifiList;
            
            try
            {
                wifiListLock.notifyAll();
                Logger.log(TAG, "通知线程进行数据的处理......");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
    /**
     * 关闭热点扫描线程，通知线程关闭<br/>
     *
     */
    public void stopHotspotThread()
    {
        synchronized(wifiListLock)
        {
            Logger.log("wifi_list","准备停止热点监控线程");
            try
            {
                // Wakes every thread waiting on wifiListLock without changing the list. What a
                // woken thread does next depends on its own checks.
                wifiListLock.notifyAll();
                Logger.log(TAG, "通知线程进行数据的处理......");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
    
    
    public Object getLocationLock()
    {
        return locationLock;
    }

    public void setLocationLock(Object locationLock)
    {
        this.locationLock = locationLock;
    }

    public Object getServerListLock()
    {
        return serverListLock;
    }

    public void setServerListLock(Object serverListLock)
    {
        this.serverListLock = serverListLock;
    }
    
    public double[] getCoordinates()
    {
        // A new array is filled under the lock on every call, so callers can modify the result
        // without touching the stored coordinates.
        double[] result = new double[2];
        synchronized (locationLock)
        {
            result[0] = coordinates[0];
            result[1] = coordinates[1];
            
        }
        
        return result;
    }
    
    public Location getLocation()
    {
        synchronized (locationLock)
        {
            return location;
        }
    }
    
    /**
     *  更新location信息
     * @param location
     */
    public void updateLocation(AMapLocation location)
    {
        synchronized (locationLock)
        {
            // The fix is always stored, even a null one. A null fix leaves the previous
            // coordinates unchanged.
            this.location = location;
            if (null != location)
            {               
                // Both values must be above 0.01 to be kept. For example, longitude 116.4 with
                // latitude 39.9 is stored, while a negative longitude such as -74.0 zeroes both
                // values.
                if (location.getLongitude() > 0.01 && location.getLatitude() > 0.01)
                {
                    coordinates[0] = location.getLongitude();
                    coordinates[1] = location.getLatitude();
                }
                else
                {
                    coordinates[0] = 0.0;
                    coordinates[1] = 0.0;
                }
            }
        }
    }
    
    public List<WifiItem> getServerWifiList()
    {
        synchronized (serverListLock)
        {
            return this.serverWifiList;
        }
    }
    
    public void setServerWifiList(List<WifiItem> value)
    {
        synchronized (serverListLock)
        {
            this.serverWifiList = value;
        }
    }
    
    /**
     * 发送整理好的数据到前段<br/>
     * @param merchantWifiList
     */
    public void sendToFrontend(List<WifiItem> merchantWifiList)
    {
        // The list is stored as the current server list before being broadcast, so lookups made
        // after the broadcast see the same data.
        setServerWifiList(merchantWifiList);
        Logger.log(TAG, "将数据发送到前段");
        BroadcastSender.broadcastScannedHotspots(merchantWifiList);
    }
    
    private List<WifiItem> removeDuplicateSsids(List<WifiItem> merchantWifiList)
    {
        List<WifiItem> result = new ArrayList<WifiItem>();
        if (null != merchantWifiList && merchantWifiList.size() > 0)
        {
            int size = merchantWifiList.size();
            if (1 == size)
            {
                result.add(merchantWifiList.get(0));
            }
            else
            {
                WifiItem item = merchantWifiList.get(0);
                for (int index = 1, count = size; index < count; index++)
                {
                    WifiItem currentItem = merchantWifiList.get(index);
                    checkSsidMatch(result,currentItem);
                }
            }
        }
        
        return result;
        
    }
    
    private void checkSsidMatch(List<WifiItem> result, WifiItem currentItem)
    {
        for (WifiItem item : result)
        {
            if (item.ssid.equals(currentItem.ssid))
            {
            }
        }
    }

    /**
     * 更新服务器的wifi数据返回列表<br/>
     * @param result
     */
    public void updateServerWifiList(List<WifiItem> result)
    {
        setServerWifiList(result);
    }

    /**
     * 在服务端的wifi列表中查找ssid相同的item（返回最后一个匹配项）
     * @param item
     * @return
     */
    public WifiItem findServerWifi(WifiItem item)
    {
        WifiItem wifiItem = null;
        // Every entry is scanned and the variable keeps being overwritten, so the last entry with
        // an equal ssid wins. The result is null if there is no match or no list.
        if (null != serverWifiList)
        {
            for (WifiItem ssidItem : serverWifiList)
            {
                if (ssidItem.ssid.equals(item.ssid))
                {
                    wifiItem = ssidItem;
                }
            }
        }

        return wifiItem;
    }
    
    /**
     * 根据wifi的ssid和mac地址查找指定的item
     * @param ssid
     * @param mac
     * @return
     */
    public WifiItem findServerWifiBySsidMac(String ssid, String mac)
    {
        WifiItem result = null;
        if (null == ssid || null == mac)
        {
            return result;
        }
        synchronized (serverListLock)
        {
            if (null != this.serverWifiList)
            {
                for (WifiItem item:this.serverWifiList)
                {
                    // The ssids are compared after StringUtils.normalize, but the MAC must match
                    // exactly. The search stops at the first match.
                    if (StringUtils.normalize(item.ssid).equals(StringUtils.normalize(ssid)))
                    {
                        if (mac.equals(item.mac))
                        {
                            try
                            {
                                // The value returned is whatever WifiBinder.deepCopy produces for
                                // the matching entry. If the copy throws, the method returns null.
                                result = (WifiItem)WifiBinder.deepCopy(item);
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                                result = null;
                            }
                            break;
                        }
                    }
                }
            }
        }
        
        return result;
    }
    
    /**
     * 根据wifi的mac直接从缓存中取值
     * @param macId
     * @return
     */
    public WifiItem getCachedItem(String macId)
    {
        WifiItem item = null;
        synchronized(cacheLock)
        {
            if (this.itemsByMac.containsKey(macId))
            {
                item = this.itemsByMac.get(macId);
            }
        }
        
        return item;
    }
    

    public void fillMerchantMacs(List<WifiItem> wifiItems)
    {
        synchronized(cacheLock)
        {
            // Nothing is added while the cache is empty. Otherwise, each item gains any cached
            // MACs that belong to the same merchant.
            if (itemsByMac.size() != 0)
            {
                for (WifiItem item: wifiItems)
                {
                    addMerchantMacs(item);
                }
            }
        }
    }
    
    /**
     * Must run with cacheLock held, because it walks itemsByMac. fillMerchantMacs is what takes
     * the lock.
     */
    private void addMerchantMacs(WifiItem wifiItem)
    {
        Set<String> keySet = itemsByMac.keySet();
        StringBuilder sb = new StringBuilder();
        if (wifiItem.mechantMacList == null)
            return    ;
        
        for (String str : wifiItem.mechantMacList)
        {
            // The existing MACs are joined with "&&" into one string, and the membership test
            // below is a substring check against that string. For example, if the list is
            // ["aa:bb"] and the cached keys "aa:bb" and "cc:dd" both belong to the same merchant,
            // only "cc:dd" is added.
            sb.append(str);
            sb.append("&&");
        }
        
        for (String mac : keySet)
        {
            WifiItem temp = itemsByMac.get(mac);
            if (temp !=null && temp.merchantId.equals(wifiItem.merchantId))
            {
                String compareStr = sb.toString();
                if (!compareStr.contains(mac))
                {
                    wifiItem.mechantMacList.add(mac);
                }
            }
        }
    }
    
    
    /**
     * 更新商户的统计信息
     * @param oldVersion
     * @param merchantId
     * @param number
     */
    public void updateMerchantStat(int oldVersion, String merchantId , int number)
    {
        synchronized(cacheLock)
        {
            // One item can be stored under several MAC keys, so itemList records the items already
            // handled. Each item is updated at most once per call.
            Set<String> keySet = itemsByMac.keySet();
            List<WifiItem> itemList = new ArrayList<WifiItem>();
            
            for (String mac : keySet)
            {
                WifiItem wifiItem = itemsByMac.get(mac);
                if (wifiItem.merchantId.equals(merchantId) && !containsItem(wifiItem, itemList))
                {
                    // oldVersion picks the field to change: 1 sets the praise count, 2 adds to the
                    // collection count, and 3 sets the product count. Any other value changes
                    // nothing, but the item is still marked as handled.
                    switch (oldVersion)
                    {
                        // 点赞
                        case 1:
                            Logger.log("test123", "点赞，更新的值是:" + number);
                            wifiItem.nPraiseNumber = number;
                            break;
                            
                        // 关注人数
                        case 2:
                            // This case adds rather than sets, which is why the handled-item check
                            // matters. An item stored under three MACs with number 1 grows by 1,
                            // not by 3.
                            wifiItem.nCollectionCount += number;
                            Logger.log("test123", "关注人数，更新的值是:" + number);
                            break;
                            
                        // 商品数
                        case 3:
                            wifiItem.nProductNumber = number;
                            break;

                        default:
                            break;
                    }

                    itemList.add(wifiItem);
                }
            }
        }
    }
    
    private boolean containsItem(WifiItem item, List<WifiItem> newPraiseList)
    {
        if (newPraiseList == null ||newPraiseList.size() <=0 )
            return false;
        
        for (WifiItem wifiItem : newPraiseList)
        {
            // Items are compared by reference, because the same object sits under several keys.
            if (item == wifiItem)
            {
                return true;
            }
        }
        
        return false;
    }
}
