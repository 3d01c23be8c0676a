/*
 * Static helpers that announce Wi-Fi, location and message events to receivers inside the same
 * app. Most methods build an Intent from an action constant declared here and add extras under the
 * matching key constants. They restrict the Intent to the package of the WifiStateService instance
 * and send it through that service, so WifiStateService.getInstance() must return a live service
 * when they are called. Two methods instead pass a map to WifiListenerBroadcaster under an action
 * name. Two methods send ordered broadcasts and the rest send normal ones, so a receiver must read
 * the same action, key and value type the sender used.
 */
package com.soldador.iwifi.service.broadcast;

import android.content.Intent;
import android.location.Location;
import android.os.Parcelable;

import com.soldador.iwifi.entity.WifiItem;
import com.soldador.iwifi.service.WifiListenerBroadcaster;
import com.soldador.iwifi.service.WifiStateService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息的发送中心，当用户的WIFI状态发生变化时，提示界面
 *
 */
public class BroadcastSender {

    /**
     * Action for broadcastPhoneScreenState; its boolean extra goes under the literal key
     * phone_screen_state, not under a constant.
     */
    public static final String SOLDADOR_PHONE_SCREEN_STATE_CHANGED = "soldador.phone.screen.state.changed";

    /**
     * Action for broadcastCurrentLocation; the Location travels under
     * SOLDADOR_IWIFI_CURRENT_LOCATION_INFO.
     */
    public static final String SOLDADOR_IWIFI_CURRENT_LOCATION = "soldador.iwifi.current.lcoation";

    /**
     * Action for broadcastSystemMessageCount, which is sent as an ordered broadcast carrying the
     * two extras declared below.
     */
    public static final String SOLDADOR_IWIFI_SYSTEM_MESSAGE_COUNT = "soldador.iwifi.system_message.count";

    /**
     * Extra key for the Location parcelable.
     */
    public static final String SOLDADOR_IWIFI_CURRENT_LOCATION_INFO = "soldador_iwifi_current_location_info";

    /**
     * Int extra holding the message count passed as size.
     */
    public static final String SOLDADOR_IWIFI_SYSTEM_MESSAGE_SYSTEM_MESSAGE_COUNT = "soldador_iwifi_system_message_count";

    /**
     * Boolean extra that carries the omitRequest argument through unchanged.
     */
    public static final String SOLDADOR_IWIFI_SYSTEM_MESSAGE_OMMIT_REQUEST = "soldador_iwifi_system_message_omit_request";

    /**
     * 当前连接上的WIFI热点的所对应的消息
     */
    public static final String SOLDADOR_WIFI_CURRENT_CONNECTED = "soldador.wifi.current_connected";

    /**
     * Same value as SOLDADOR_CONNECTED_WIFI_HOTPOT_INFO_KEY, so both connected-hotspot broadcasts
     * carry their item under one extra key.
     */
    public static final String SOLDADOR_WIFI_CURRENT_CONNECTED_INFO_KEY = "current_connected_wifi_info";

    /**
     * Action for broadcastRssiChanged; its only payload is the boolean stored under
     * WIFI_RSSI_CHANGED_TAG.
     */
    public static final String SOLDADOR_WIFI_RSSI_CHANGED = "soldador.wifi.rssi.changed";

    /**
     * Event name handed to WifiListenerBroadcaster by reportSafetyDetectionStatus; no Intent in
     * this class uses it as an action.
     */
    public static final String SOLDADOR_WIFI_SAFETY_DETECTION_STATUS = "soldador.wifi.safety.detection.status";

    /**
     * 
     * 当前连接到WIFI热点的连接结果的广播
     */
    public static final String SOLDADOR_WIFI_CURRENT_CONNECTION_RESULT = "soldador.current.connected.wifi.result";

    // 扫描到的result热点的列表
    public static final String SCANNED_WIFI_HOTPOTS_LIST_KEY = "scanned_wifi_hotpots_list";

    /**
     * Used as the action of broadcastScannedHotspots, not as an extra key; the list itself goes
     * under SCANNED_WIFI_HOTPOTS_LIST_KEY.
     */
    public static final String EVENT_WIFI_SCANNED_HOTPOTS_ITEMS_KEY = "soldador_scanned_wifi_hotpots_items";

    // 当前连接到的WIFI的SSID信息
    public static final String WIFI_CURRENT_CONNECTION_SSID_INFO = "wifi_current_connection_ssid_info";

    /**
     * Holds the mac argument in both the Intent form and the map form of the connection result.
     */
    public static final String WIFI_CURRENT_CONNECTION_MAC_INFO = "wifi_current_connection_mac_info";

    /**
     * Extra key for the SSID string sent by broadcastTokenTimeout.
     */
    public static final String TOKEN_TIMEOUT_OLD = "token_timeout_old";

    // 当前连接结果的状态
    public static final String CURRENT_WIFI_CONNECTION_RESULT_STATUS = "current_wifi_connection_result_status";
    /**
     * Filled only by reportConnectionResult; the Intent form in broadcastCurrentConnectionResult
     * carries no sub-status.
     */
    public static final String CURRENT_WIFI_CONNECTION_RESULT_SUB_STATUS = "current_wifi_connection_result_sub_status";

    // 标记rssi变化了
    public static final String WIFI_RSSI_CHANGED_TAG = "wifi_rssi_changed_tag";

    /**
     * These three keys are used only in the map built by reportSafetyDetectionStatus.
     */
    public static final String WIFI_SAFETY_WIFI_ITEM_SSID = "wifi_safety_wifi_item_ssid";
    public static final String WIFI_SAFETY_WIFI_ITEM_BSSID = "wifi_safety_wifi_item_bssid";

    /**
     * Int detection status, stored as a boxed Integer in the map.
     */
    public static final String WIFI_SAFETY_STATUS = "wifi_safety_status";

    /**
     * Int state extra of the ordered broadcast sent by broadcastWifiStateChanged.
     */
    public static final String WIFI_CURRENT_STATE_KEY = "current_wifi_state";

    /**
     * Holds the copied ArrayList of WifiItem from broadcastNewHotspots; it goes through the
     * Serializable putExtra overload.
     */
    public static final String WIFI_AVAILABLE_HOTPOTS_KEY = "available_hotpots_items";

    /**
     * Int extra sent by broadcastFreeHotspotCount.
     */
    public static final String WIFI_FREE_WIFI_HOTPOT_COUNT_KEY = "free_wifi_hotpot_count";

    /**
     * Carries the newMatchedFreeHotspotCount argument of broadcastNewHotspots.
     */
    public static final String WIFI_AVAILABLE_HOTPOTS_COUNT_KEY = "available_hotpots_count";

    /**
     * 全局数据修改事件的广播
     */
    public static final String SOLDADOR_WIFI_GLOBAL_DATA_CHANGED = "luyou.global.data.changed";

    /**
     * String extra naming which global data changed.
     */
    public static final String SOLDADOR_WIFI_GLOBAL_DATA_TYPE_KEY = "global_data_type";

    /**
     * Long extra; receivers must read it with getLongExtra to get the value.
     */
    public static final String SOLDADOR_WIFI_GLOBAL_DATA_LAST_MODIFIED_TIME_KEY = "global_data_last_modified_time";

    /**
     * 自由WIFI热点的个数传送广播事件
     */
    public static final String SOLDADOR_WIFI_FREE_WIFI_HOTPOT_COUNT = "soldador.free.wifi.hotpots.count";

    /**
     * Action with no extras; the event is the action alone.
     */
    public static final String SOLDADOR_WIFI_ON_ANONYMOUS_EXCEED_CONN_TIMES = "soldador.anomynous.exceed.conn.times";

    /**
     * Action whose SSID payload goes under TOKEN_TIMEOUT_OLD.
     */
    public static final String SOLDADOR_WIFI_FREE_WIFI_TOKEN_TIMEOUT = "soldador.free.wifi.token.timeout";

    /**
     * Action for broadcastNewHotspots, carrying the count and the item list.
     */
    public static final String SOLDADOR_WIFI_NEW_HOTPOTS = "soldador.wifi.new.hotpots";

    /**
     * Action with no extras, sent by broadcastDisconnected.
     */
    public static final String SOLDADOR_WIFI_DISCONNECTED = "soldador.wifi.disconnected";

    /**
     * 当前连接的WIFI热点发生变化的广播
     */
    public static final String SOLDADOR_WIFI_CONNECTED_HOTPOT_CHANGED = "soldador.connected.wifi.hotpot.changed";

    /**
     * Shares its value with SOLDADOR_WIFI_CURRENT_CONNECTED_INFO_KEY; changing one without the
     * other splits receivers that rely on the shared key.
     */
    public static final String SOLDADOR_CONNECTED_WIFI_HOTPOT_INFO_KEY = "current_connected_wifi_info";

    /**
     * WIFI的当前状态的广播
     */
    public static final String SOLDADOR_WIFI_STATE_CHANGED = "soldador.wifi.state.changed";

    /**
     * 用户当前连接上的WIFI的热点的广播
     */
    public static final void broadcastCurrentConnected(final WifiItem currentItem) {
        // The Parcelable cast selects the parcel overload of putExtra.
        // broadcastConnectedHotspotChanged puts a WifiItem under the same key through the
        // Serializable overload, so a receiver must read that key in the form matching the action
        // it received.
        Intent intent = new Intent();
        intent.setAction(SOLDADOR_WIFI_CURRENT_CONNECTED);
        // setPackage limits delivery to receivers in this app's own package; every Intent built in
        // this class does the same.
        intent.setPackage(WifiStateService.getInstance().getPackageName());
        intent.putExtra(SOLDADOR_WIFI_CURRENT_CONNECTED_INFO_KEY, (Parcelable) currentItem);
        WifiStateService.getInstance().sendBroadcast(intent);
    }

    /**
     * 广播事件抛出当前热点的rssi信息被修改
     * 
     * @param tag
     */
    public static final void broadcastRssiChanged(final boolean tag) {
        Intent intent = new Intent();
        intent.setAction(SOLDADOR_WIFI_RSSI_CHANGED);
        intent.setPackage(WifiStateService.getInstance().getPackageName());
        intent.putExtra(WIFI_RSSI_CHANGED_TAG, tag);
        WifiStateService.getInstance().sendBroadcast(intent);
    }

    /**
     * 广播事件抛出用户连接的WIFI的热点状态
     */
    public static final void broadcastWifiStateChanged(final int state) {
        // Unlike most senders here, this one uses an ordered broadcast.
        Intent intent = new Intent();
        intent.setAction(SOLDADOR_WIFI_STATE_CHANGED);
        intent.setPackage(WifiStateService.getInstance().getPackageName());
        intent.putExtra(WIFI_CURRENT_STATE_KEY, state);
        // With a null permission any receiver in the package gets it. Delivery is one receiver at
        // a time in priority order, and a receiver may abort it before lower-priority receivers
        // see it.
        WifiStateService.getInstance().sendOrderedBroadcast(intent, null);
    }

    /**
     * WIFI断开连接的广播
     */
    public static final void broadcastDisconnected() {
        // No extras are added; receivers react to the action alone.
        Intent intent = new Intent();
        intent.setAction(SOLDADOR_WIFI_DISCONNECTED);
        intent.setPackage(WifiStateService.getInstance().getPackageName());
        WifiStateService.getInstance().sendBroadcast(intent);
    }

    /**
     * WIFI的连接结果的广播
     */
    public static final void reportConnectionResult(final int status, final int subStatus, final String ssid,
            final String mac) {
        // This result goes to WifiListenerBroadcaster as a map, not through an Intent. It shares
        // the action and key names with broadcastCurrentConnectionResult but adds subStatus, and
        // status and subStatus are boxed Integers.
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put(CURRENT_WIFI_CONNECTION_RESULT_STATUS, status);
        dataMap.put(CURRENT_WIFI_CONNECTION_RESULT_SUB_STATUS, subStatus);
        dataMap.put(WIFI_CURRENT_CONNECTION_SSID_INFO, ssid);
        dataMap.put(WIFI_CURRENT_CONNECTION_MAC_INFO, mac);
        try {
            // Any exception thrown by the listener is printed and swallowed, so the caller carries
            // on.
            WifiListenerBroadcaster.getInstance().onDataReceived(SOLDADOR_WIFI_CURRENT_CONNECTION_RESULT, dataMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * WIFI安全检测状态的广播
     */
    public static final void reportSafetyDetectionStatus(final String ssid, final String bssid,
            final int connetionDetectionStatus) {
        // This uses the same map path as reportConnectionResult, with SSID and BSSID so a listener
        // can tie the status to one hotspot.
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put(WIFI_SAFETY_WIFI_ITEM_SSID, ssid);
        dataMap.put(WIFI_SAFETY_WIFI_ITEM_BSSID, bssid);
        dataMap.put(WIFI_SAFETY_STATUS, connetionDetectionStatus);
        try {
            WifiListenerBroadcaster.getInstance().onDataReceived(SOLDADOR_WIFI_SAFETY_DETECTION_STATUS, dataMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当前扫描到了新的WIFI热点的广播
     */
    public static final void broadcastNewHotspots(final List<WifiItem> items, final int newMatchedFreeHotspotCount) {
        Intent intent = new Intent();
        intent.setAction(SOLDADOR_WIFI_NEW_HOTPOTS);
        intent.setPackage(WifiStateService.getInstance().getPackageName());
        // The count and the list travel together in one Intent under separate keys.
        intent.putExtra(WIFI_AVAILABLE_HOTPOTS_COUNT_KEY, newMatchedFreeHotspotCount);
        // A copy: the caller clears its list on the next scan, before the receivers read it.
        intent.putExtra(WIFI_AVAILABLE_HOTPOTS_KEY, new ArrayList<WifiItem>(items));
        WifiStateService.getInstance().sendBroadcast(intent);
    }

    /**
     * 当前连接的WIFI热点发生变化后，发送广播消息
     */
    public static final void broadcastConnectedHotspotChanged(final WifiItem currentItem) {
        // Same key as broadcastCurrentConnected, but the item goes through the Serializable
        // overload because of the cast below.
        Intent intent = new Intent();
        intent.setAction(SOLDADOR_WIFI_CONNECTED_HOTPOT_CHANGED);
        intent.setPackage(WifiStateService.getInstance().getPackageName());
        intent.putExtra(SOLDADOR_CONNECTED_WIFI_HOTPOT_INFO_KEY, (Serializable) currentItem);
        WifiStateService.getInstance().sendBroadcast(intent);
    }

    /**
     * WIFI的体系全局数据修改型广播
     */
    public static final void broadcastGlobalDataChanged(final long lastModifiedTime, final String dataType) {
        // Both extras are required by receivers of the global-data action. The time is a long and
        // the type is a string that may be null.
        Intent intent = new Intent();
        intent.setAction(SOLDADOR_WIFI_GLOBAL_DATA_CHANGED);
        intent.setPackage(WifiStateService.getInstance().getPackageName());
        intent.putExtra(SOLDADOR_WIFI_GLOBAL_DATA_LAST_MODIFIED_TIME_KEY, lastModifiedTime);
        intent.putExtra(SOLDADOR_WIFI_GLOBAL_DATA_TYPE_KEY, dataType);
        WifiStateService.getInstance().sendBroadcast(intent);
    }

    /**
     * 抛出最新的自由WIFI热点个数的广播
     * 
     * @param count
     */
    public static final void broadcastFreeHotspotCount(final int count) {
        // A single int extra; this method does no range check on count.
        Intent intent = new Intent();
        intent.setAction(SOLDADOR_WIFI_FREE_WIFI_HOTPOT_COUNT);
        intent.setPackage(WifiStateService.getInstance().getPackageName());
        intent.putExtra(WIFI_FREE_WIFI_HOTPOT_COUNT_KEY, count);
        WifiStateService.getInstance().sendBroadcast(intent);
    }

    /**
     * 匿名登陆使用WIFI的次数超限的广播
     */
    public static final void broadcastAnonymousExceedConnTimes() {
        // No extras; the action alone reports that the anonymous connection limit was exceeded.
        Intent intent = new Intent();
        intent.setAction(SOLDADOR_WIFI_ON_ANONYMOUS_EXCEED_CONN_TIMES);
        intent.setPackage(WifiStateService.getInstance().getPackageName());
        WifiStateService.getInstance().sendBroadcast(intent);
    }

    /**
     * 扫描到的WIFI热点列表的广播
     */
    public static final void broadcastScannedHotspots(final List<WifiItem> scannedWifiHotpotsList) {
        // putParcelableArrayListExtra needs an ArrayList, so callers must pass one; any other List
        // implementation makes the cast throw ClassCastException. Unlike broadcastNewHotspots, the
        // list is not copied.
        Intent intent = new Intent();
        intent.setAction(EVENT_WIFI_SCANNED_HOTPOTS_ITEMS_KEY);
        intent.setPackage(WifiStateService.getInstance().getPackageName());
        intent.putParcelableArrayListExtra(SCANNED_WIFI_HOTPOTS_LIST_KEY,
                (ArrayList<? extends Parcelable>) scannedWifiHotpotsList);
        WifiStateService.getInstance().sendBroadcast(intent);
    }

    /**
     * 当前连接到某个WIFI的状态值
     * 
     * @param ssid
     * @param mac
     * @param status
     */
    public static final void broadcastCurrentConnectionResult(final String ssid, final String mac, final boolean status) {
        // Same action as reportConnectionResult, but sent as an Intent without sub-status.
        Intent intent = new Intent();
        intent.setAction(SOLDADOR_WIFI_CURRENT_CONNECTION_RESULT);
        intent.setPackage(WifiStateService.getInstance().getPackageName());
        // The boolean becomes int 1 or 0, so this key holds an integer in both the Intent form and
        // the map form of the result.
        intent.putExtra(CURRENT_WIFI_CONNECTION_RESULT_STATUS, status ? 1 : 0);
        intent.putExtra(WIFI_CURRENT_CONNECTION_SSID_INFO, ssid);
        intent.putExtra(WIFI_CURRENT_CONNECTION_MAC_INFO, mac);
        WifiStateService.getInstance().sendBroadcast(intent);
    }

    /**
     * 当前的token失败了
     */
    public static final void broadcastTokenTimeout(final String ssid) {
        // The SSID argument is stored under TOKEN_TIMEOUT_OLD.
        Intent intent = new Intent();
        intent.setAction(SOLDADOR_WIFI_FREE_WIFI_TOKEN_TIMEOUT);
        intent.setPackage(WifiStateService.getInstance().getPackageName());
        intent.putExtra(TOKEN_TIMEOUT_OLD, ssid);
        WifiStateService.getInstance().sendBroadcast(intent);
    }

    /**
     * 抛出手机当前的屏幕状态的广播
     * 
     * @param screenStay
     */
    public static final void broadcastPhoneScreenState(boolean screenStay) {
        Intent intent = new Intent();
        intent.setAction(SOLDADOR_PHONE_SCREEN_STATE_CHANGED);
        intent.setPackage(WifiStateService.getInstance().getPackageName());
        // A receiver must use this exact literal, since no constant backs it.
        intent.putExtra("phone_screen_state", screenStay);
        WifiStateService.getInstance().sendBroadcast(intent);
    }

    /**
     * 抛出最新的消息的数量
     * 
     * @param size
     */
    public static final void broadcastSystemMessageCount(int size, boolean omitRequest) {
        // Both extras below are read by receivers of SOLDADOR_IWIFI_SYSTEM_MESSAGE_COUNT.
        Intent intent = new Intent();
        intent.setAction(SOLDADOR_IWIFI_SYSTEM_MESSAGE_COUNT);
        intent.setPackage(WifiStateService.getInstance().getPackageName());
        intent.putExtra(SOLDADOR_IWIFI_SYSTEM_MESSAGE_SYSTEM_MESSAGE_COUNT, size);
        intent.putExtra(SOLDADOR_IWIFI_SYSTEM_MESSAGE_OMMIT_REQUEST, omitRequest);

        // An ordered broadcast with no permission, so receivers are called in priority order and
        // can abort it.
        WifiStateService.getInstance().sendOrderedBroadcast(intent, null);
    }

    /**
     * 抛出当前的位置信息
     * 
     * @param location
     */
    public static final void broadcastCurrentLocation(final Location location) {
        Intent intent = new Intent();
        intent.setAction(SOLDADOR_IWIFI_CURRENT_LOCATION);
        intent.setPackage(WifiStateService.getInstance().getPackageName());
        // Location is Parcelable, so it uses the parcel overload of putExtra.
        intent.putExtra(SOLDADOR_IWIFI_CURRENT_LOCATION_INFO, location);
        WifiStateService.getInstance().sendBroadcast(intent);
    }

}
