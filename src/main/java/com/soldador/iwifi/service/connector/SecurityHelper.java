/*
 * Maps Wi-Fi settings to one of four security types held as decimal strings, and writes a chosen
 * type back into a WifiConfiguration. getSecurityType reads a saved configuration,
 * getScanResultSecurity reads a scan result, and both return the same string constants, so their
 * results compare with each other and with requiresPassword's argument. applySecurity is the write
 * side: it resets the configuration's bit sets and then sets the key management, and the key or
 * password when one is given.
 */
package com.soldador.iwifi.service.connector;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

import com.soldador.iwifi.entity.WifiItem;
import com.soldador.iwifi.util.WifiUtils;

/**
 * Wi-Fi security types of configurations and scan results. A type is the string of the
 * WifiItem.SECURITY_* value ("0" none, "1" WEP, "2" PSK, "3" EAP), so it compares with
 * String.valueOf(item.security).
 */
public class SecurityHelper {

    public static final String OPEN = String.valueOf(WifiItem.SECURITY_NONE);
    public static final String WEP = String.valueOf(WifiItem.SECURITY_WEP);
    public static final String PSK = String.valueOf(WifiItem.SECURITY_PSK);
    public static final String EAP = String.valueOf(WifiItem.SECURITY_EAP);

    public static SecurityHelper create() {
        return new SecurityHelper();
    }

    /**
     * Checks run in order PSK, EAP, WEP, open, so a configuration with both WPA_PSK and WPA_EAP
     * bits reports PSK. It is WEP only when key slot 0 holds a key; key management NONE with no
     * key reports OPEN.
     */
    public String getSecurityType(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return PSK;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return EAP;
        }
        if (config.wepKeys != null && config.wepKeys[0] != null) {
            return WEP;
        }
        return OPEN;
    }

    public String getScanResultSecurity(ScanResult result) {
        // Turns the number WifiUtils gives into its decimal string, the form the type constants
        // use.
        return String.valueOf(WifiUtils.getScanResultSecurity(result));
    }

    /**
     * Sets the key management for the type and, where one is given, the password.
     */
    public void applySecurity(WifiConfiguration config, String security, String password) {
        // Clearing all five bit sets first means a reused configuration keeps no bits from its old
        // type; without it, WPA_PSK could stay set next to NONE.
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();

        if (WEP.equals(security)) {
            // WEP runs with key management NONE and allows both open and shared authentication.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            if (!TextUtils.isEmpty(password)) {
                // 10, 26 or 58 hex digits are a raw key, anything else an ASCII key in quotes.
                int length = password.length();
                // Example: "abcdef1234" (10 hex digits) is stored as is, "secret" becomes
                // "\"secret\"", and a 10-character key with a non-hex character is quoted.
                boolean hex = (length == 10 || length == 26 || length == 58)
                        && password.matches("[0-9A-Fa-f]*");
                config.wepKeys[0] = hex ? password : "\"" + password + "\"";
            }
            // Transmits with key slot 0, the slot written above.
            config.wepTxKeyIndex = 0;
        } else if (PSK.equals(security)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            // A null or empty password leaves preSharedKey as it was, so a saved key stays.
            if (!TextUtils.isEmpty(password)) {
                // 64 hex digits are a raw key, anything else a passphrase in quotes.
                boolean hex = password.length() == 64 && password.matches("[0-9A-Fa-f]*");
                // Example: a 64-digit hex string is stored raw; "password1" becomes
                // "\"password1\"".
                config.preSharedKey = hex ? password : "\"" + password + "\"";
            }
        } else if (EAP.equals(security)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
            // Only the password is set here, and only when an enterpriseConfig is present.
            if (!TextUtils.isEmpty(password) && config.enterpriseConfig != null) {
                config.enterpriseConfig.setPassword(password);
            }
        } else {
            // Any other value, including null and OPEN, gives an open network.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
    }

    /**
     * WEP, PSK and EAP networks need a password; an open network does not.
     */
    public boolean requiresPassword(String security) {
        // Null or an unknown type gives false.
        return WEP.equals(security) || PSK.equals(security) || EAP.equals(security);
    }
}
