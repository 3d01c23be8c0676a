/*
 * Reports whether a supplicant state is mid-connection (authenticating, associating or in a key
 * handshake) rather than settled, idle or down.
 */
package com.soldador.iwifi.service.connector;

import android.net.wifi.SupplicantState;

public class SupplicantStateChecker {

    public static boolean isHandshaking(SupplicantState state) {
        boolean isHandshaking = false;
        switch (state) {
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

            // Any constant missing from both groups throws IllegalArgumentException instead of
            // being treated as not handshaking.
            default:
                throw new IllegalArgumentException("Unknown supplicant state");
        }
        return isHandshaking;
    }

}
