/*
 * Lists the connection states in a fixed order, because each state's ordinal is the number sent
 * and received. Inserting or reordering constants changes those numbers.
 */
package com.soldador.iwifi.service.connector;

/**
 * App-side connection states: the NetworkInfo.DetailedState names in their order, plus
 * AUTHENTICATERROR and CONNECTTIMEOUT. The ordinal travels in broadcasts as the sub-status.
 */
public enum WifiConnectState {
    IDLE,
    SCANNING,
    CONNECTING,
    AUTHENTICATING,
    OBTAINING_IPADDR,
    CONNECTED,
    SUSPENDED,
    DISCONNECTING,
    DISCONNECTED,
    FAILED,
    BLOCKED,
    AUTHENTICATERROR,
    CONNECTTIMEOUT;

    /**
     * Inverse of ordinal(); -1 or any value out of range gives null.
     */
    public static WifiConnectState fromValue(int value) {
        WifiConnectState[] states = values();
        // With 13 constants, 0 to 12 map to a state and 13 gives null.
        if (value < 0 || value >= states.length) {
            return null;
        }
        return states[value];
    }
}
