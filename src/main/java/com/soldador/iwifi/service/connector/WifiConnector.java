/*
 * Maps platform network and supplicant states to the app's connection states and numeric codes,
 * and runs connect, disconnect, forget and update actions for a scanned WifiItem against
 * WifiManager's saved-network list. Saved entries are found through
 * WifiConnector2.findMatchingConfiguration, keyed by SSID, mac and the item's security value as a
 * string. Connecting goes through WifiConnector2.enableAndConnect or addAndConnect, which raise
 * the entry's priority, save the list, enable the network and reconnect. The only shared state is
 * the static stateMap, filled once at class load; every method is static.
 */
package com.soldador.iwifi.service.connector;

import android.content.Context;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.lorletec.android.lib.utils.Logger;
import com.lorletec.android.lib.utils.StringUtils;
import com.soldador.iwifi.entity.WifiItem;
import com.soldador.iwifi.util.WifiUtils;

import java.util.EnumMap;

public class WifiConnector {
    private static final String TAG = WifiConnector.class.getSimpleName();

    /**
     * DetailedState values that have no entry here make toConnectState return null, so callers
     * must handle null.
     */
    private static final EnumMap<DetailedState, WifiConnectState> stateMap = new EnumMap<DetailedState, WifiConnectState>(DetailedState.class);

    static {
        stateMap.put(DetailedState.IDLE, WifiConnectState.IDLE);
        stateMap.put(DetailedState.SCANNING, WifiConnectState.SCANNING);
        stateMap.put(DetailedState.CONNECTING, WifiConnectState.CONNECTING);
        stateMap.put(DetailedState.AUTHENTICATING, WifiConnectState.AUTHENTICATING);
        stateMap.put(DetailedState.OBTAINING_IPADDR, WifiConnectState.OBTAINING_IPADDR);
        stateMap.put(DetailedState.CONNECTED, WifiConnectState.CONNECTED);
        stateMap.put(DetailedState.SUSPENDED, WifiConnectState.SUSPENDED);
        // DISCONNECTING is reported as DISCONNECTED, so this map never yields a separate
        // disconnecting state.
        stateMap.put(DetailedState.DISCONNECTING, WifiConnectState.DISCONNECTED);
        stateMap.put(DetailedState.DISCONNECTED, WifiConnectState.DISCONNECTED);
        stateMap.put(DetailedState.FAILED, WifiConnectState.FAILED);
    }

    public static WifiConnectState toConnectState(DetailedState s) {
        return stateMap.get(s);
    }

    /**
     * Codes are 1 connected, 2 in progress, 3 disconnected, 0 failed, and -1 for anything else
     * (IDLE, SCANNING, SUSPENDED or null). Example: OBTAINING_IPADDR with ip 0 gives 2, and with a
     * positive ip gives 1.
     */
    public static int stateToCode(WifiConnectState state, int ip) {
        int connected = -1;
        // This branch must come before the in-progress branch, which also lists OBTAINING_IPADDR
        // and would otherwise catch it first.
        if (state == WifiConnectState.CONNECTED
                || (state == WifiConnectState.OBTAINING_IPADDR && ip > 0)) {
            connected = 1;
        } else if (state == WifiConnectState.DISCONNECTED) {
            connected = 3;
        } else if (state == WifiConnectState.CONNECTING
                || state == WifiConnectState.AUTHENTICATING
                || state == WifiConnectState.OBTAINING_IPADDR) {
            connected = 2;
        } else if (state == WifiConnectState.FAILED) {
            connected = 0;
        }
        return connected;
    }

    /**
     * True for every state in which the supplicant is running, from DISCONNECTED through
     * COMPLETED; false only for a disabled interface, UNINITIALIZED or INVALID. An unlisted
     * constant throws IllegalArgumentException.
     */
    static boolean isSupplicantActive(SupplicantState s) {
        boolean active = false;
        switch (s) {
            case INTERFACE_DISABLED:
            case UNINITIALIZED:
            case INVALID:
                active = false;
                break;

            case DISCONNECTED:
            case DORMANT:
            case INACTIVE:
            case AUTHENTICATING:
            case ASSOCIATING:
            case ASSOCIATED:
            case SCANNING:
            case FOUR_WAY_HANDSHAKE:
            case GROUP_HANDSHAKE:
            case COMPLETED:
                active = true;
                break;

            default:
                throw new IllegalArgumentException("Unknown supplicant state");
        }
        return active;
    }

    static boolean isValidSupplicantState(SupplicantState s) {
        return SupplicantState.isValidState(s);
    }

    /**
     * Check if the supplicant is handshaking with an access point or not.
     *
     */
    public static boolean isHandshaking(SupplicantState s) {
        // Uses the same grouping as SupplicantStateChecker.isHandshaking, so the two switches have
        // to change together when a state is moved.
        boolean isHandshaking = false;
        switch (s) {
            case AUTHENTICATING:
            case ASSOCIATING:
            case ASSOCIATED:
            case FOUR_WAY_HANDSHAKE:
            case GROUP_HANDSHAKE:
                isHandshaking = true;
                break;

            case COMPLETED:
            case DISCONNECTED:
            case INTERFACE_DISABLED:
            case INACTIVE:
            case SCANNING:
            case DORMANT:
            case UNINITIALIZED:
            case INVALID:
                isHandshaking = false;
                break;

            default:
                throw new IllegalArgumentException("Unknown supplicant state");
        }
        return isHandshaking;
    }

    @SuppressWarnings("deprecation")
	public static int resolveOpenNetwork(Context context, WifiManager manager, WifiItem scanItem) {
        int maxSaveTime = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.WIFI_NUM_OPEN_NETWORKS_KEPT, 10);

        // Here needConfig is true for secured items, the inverse of the flag with the same name in
        // connectByMode.
        boolean needConfig = WifiConnector2.securityHelper.requiresPassword(String.valueOf(scanItem.security));

        int netid = -1;
        if (needConfig) {
            netid = 0;
        }
        return netid;
    }

    @SuppressWarnings("deprecation")
    public static int connectByMode(Context context, WifiManager manager, WifiItem scanItem, int mode) {
        // This is the system cap on kept open networks, defaulting to 10 when the setting is
        // absent, and it is passed to addAndConnect as maxSaveTime.
        int maxSavedTime = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.WIFI_NUM_OPEN_NETWORKS_KEPT, 10);

        // True when no password is required, i.e. an open network.
        boolean needConfig = !WifiConnector2.securityHelper.requiresPassword(String.valueOf(scanItem.security));

        int netid = -1;

        switch (mode) {
            case 0:
            case 1:
                Logger.debug(TAG, "目前将要执行的是使用密码进行连接");
                break;

            case 2:
                final WifiInfo info = manager.getConnectionInfo();
                // The current connection is removed only if it has a non-empty SSID that passes
                // WifiUtils.matchesSsidRule and a positive network id.
                if (info != null && StringUtils.isNotEmpty(info.getSSID()) && WifiUtils.matchesSsidRule(info.getSSID())
                        && info.getNetworkId() > 0) {
                    // removeNetwork is persisted with saveConfiguration, and the log runs only if
                    // both calls succeed.
                    if (manager.removeNetwork(info.getNetworkId()) && manager.saveConfiguration()) {
                        Logger.debug(TAG, "将当前的热点断开");
                    }
                }
                // Reuses a matching saved configuration; otherwise, for an open network, adds
                // one with a null password.
                WifiConfiguration conf = WifiConnector2.findMatchingConfiguration(manager, scanItem, String.valueOf(scanItem.security));
                Logger.debug(TAG, "目前将要连接的是开放热点");
                if (null != conf) {
                    // An existing saved entry is reused: enableAndConnect raises its priority
                    // above all others before enabling it.
                    netid = WifiConnector2.enableAndConnect(context, manager, conf, true);
                } else if (needConfig) {
                    netid = WifiConnector2.addAndConnect(context, manager, scanItem, null, maxSavedTime);
                }
                break;
            case 3:
                Logger.debug(TAG, "目前将要连接的是已经保存密码的连接");
                // Because config starts null, mode 3 takes the addAndConnect branch for open items
                // and leaves netid at -1 for secured ones.
                WifiConfiguration config = null;
                if (null != config) {
                    netid = WifiConnector2.enableAndConnect(context, manager, config, true);
                } else if (needConfig) {
                    netid = WifiConnector2.addAndConnect(context, manager, scanItem, null, maxSavedTime);
                }
                break;
            default:
                break;
        }
        if (-1 == netid) {
            Logger.debug("wifffff", "networkid=-1=== connection failed");
        }

        return 0;
    }
    
    /**
     * Disables the matching saved network if one is found, then disconnects. Returns 0 regardless
     * of what WifiManager reports.
     */
    public static int disconnectItem(WifiManager wifiMgr, WifiItem wifiItem) {
        WifiConfiguration conf = WifiConnector2.findMatchingConfiguration(wifiMgr, wifiItem, String.valueOf(wifiItem.security));
        
        boolean bDisable = true;
        if (conf != null) {
            bDisable = wifiMgr.disableNetwork(conf.networkId);
        }
        // disconnect runs even when no configuration matched, so the active connection drops in
        // either case.
        bDisable = wifiMgr.disconnect();

        return 0;
    }
    
    /**
     * Removes the matching saved configuration and persists the list. A null item, no match or a
     * network id of 0 leaves everything unchanged. Returns 0 in every case.
     */
    public static int forgetItem(WifiManager wifiMgr, WifiItem wifiItem) {
        if (wifiItem != null) {
        	WifiConfiguration mWifiConfig = WifiConnector2.findMatchingConfiguration(wifiMgr, wifiItem, String.valueOf(wifiItem.security));
            if (mWifiConfig != null && mWifiConfig.networkId > 0) {

                Logger.debug("forget", "准备忘记密码，networdId=" + mWifiConfig.networkId);

                if (wifiMgr.removeNetwork(mWifiConfig.networkId)) {
                    // The list is saved only after removeNetwork succeeded.
                    if (wifiMgr.saveConfiguration()) {
                        
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Writes the matching saved configuration back to the system; -1 when none is saved.
     */
    public static int updateNetwork(WifiManager wifiMgr, WifiItem wifiItem) {
        WifiConfiguration conf = WifiConnector2.findMatchingConfiguration(wifiMgr, wifiItem, String.valueOf(wifiItem.security));
        // WifiManager.updateNetwork returns the network id, or -1 on failure, so -1 here covers
        // both a missing entry and a rejected update.
        return conf != null ? wifiMgr.updateNetwork(conf) : -1;
    }

    @SuppressWarnings("deprecation")
    public static int autoConnectFailed(Context context, WifiManager manager, WifiItem scanItem) {
        WifiConfiguration config = WifiConnector2.findMatchingConfiguration(manager, scanItem,
                String.valueOf(scanItem.security));

        int keep = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.WIFI_NUM_OPEN_NETWORKS_KEPT, 10);

        int success = -1;
        Logger.debug(TAG, "目前将要执行的是使用密码进行连接");

        Logger.debug(TAG, "wifi后台自动连接发生错误");

        return success;
    }

    /**
     * Uses fallbackConnect when nothing is saved for the item and connectConfigured otherwise; the
     * resulting id only drives a debug log.
     */
    public static void connectItem(Context context, WifiManager wifiMgr, WifiItem wifiItem) {
        int networkId = -1;
        // 查找已保存的wifi配置
        WifiConfiguration mWifiConfig = WifiConnector2.findMatchingConfiguration(wifiMgr, wifiItem, String.valueOf(wifiItem.security));
        if (mWifiConfig == null) {
            networkId = fallbackConnect(context, wifiMgr, wifiItem);
        } else {
            // load的网络有配置
            networkId = connectConfigured(context, wifiMgr, mWifiConfig, wifiItem);
        }
        if (-1 == networkId) {
            Logger.debug("wifffff", "networkid=-1===");
        }
    }
    
    /**
     * Reads the kept-networks setting and returns -1 without calling WifiManager.
     */
    public static int fallbackConnect(Context context, WifiManager wifiMgr, WifiItem wifiItem) {
        int keep = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.WIFI_NUM_OPEN_NETWORKS_KEPT, 10);

        int networkId = -1; 

        return networkId;
    }
    
    /**
     * Returns 0 without changing conf or calling WifiManager.
     */
    public static int connectConfigured(Context context, WifiManager wifiMgr, 
            WifiConfiguration conf, WifiItem wifiItem) {
        int keep = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.WIFI_NUM_OPEN_NETWORKS_KEPT, 10);

        int networkId = 0;

        return networkId;
    }

    /**
     * Unlike findMatchingConfiguration, findConfiguration matches only SSID and security and
     * ignores any saved BSSID. Returns the id from enableAndConnect, or -1 when nothing is saved.
     */
    public static int connectSavedItem(Context context, WifiManager manager, WifiItem scanItem) {
        WifiConfiguration conf = WifiConnector2.findConfiguration(manager, scanItem);
        return conf != null ? WifiConnector2.enableAndConnect(context, manager, conf, true) : -1;
    }
}
