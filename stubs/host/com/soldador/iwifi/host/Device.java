// Host stand-in: does the device's part under Robolectric (Wi-Fi radio, scan results, the connected
// hotspot and its DHCP gateway, location fixes), through Robolectric's shadows and nothing more.
package com.soldador.iwifi.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiSsid;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

public final class Device {
    private Device() {}

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static WifiManager wifi() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    /** A radio with nothing around it: Wi-Fi in the given state, an empty scan, no connection. */
    public static void wifiOn(boolean on) {
        wifi().setWifiEnabled(on);
        shadowOf(wifi()).setScanResults(new ArrayList<ScanResult>());
    }

    /** The radio reports its current state, as it does after being switched on or off. */
    public static void reportWifiState() {
        Intent i = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
        i.putExtra(WifiManager.EXTRA_WIFI_STATE, wifi().getWifiState());
        app().sendBroadcast(i);
        idle(0);
    }

    public static ScanResult hotspot(String ssid, String bssid, String capabilities, int level) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.setWifiSsid(WifiSsid.fromBytes(ssid.getBytes(StandardCharsets.UTF_8)));
        r.BSSID = bssid;
        r.capabilities = capabilities;
        r.level = level;
        // Every hotspot is put on 2412 MHz, where a real scan reports each access point's own
        // frequency.
        r.frequency = 2412;
        return r;
    }

    /** Reports a finished scan with these hotspots, as the radio would. */
    public static void scan(ScanResult... results) {
        List<ScanResult> list = new ArrayList<ScanResult>();
        for (ScanResult r : results) list.add(r);
        shadowOf(wifi()).setScanResults(list);
        app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle(0);
    }

    /** Joins a hotspot whose DHCP gateway is this machine (where stubs' wifidog answers). */
    public static void connect(String ssid, String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        // The MAC and network id are fixed, where a real WifiInfo reports the device's own.
        shadowOf(info).setMacAddress("02:00:00:00:00:01");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        try { shadowOf(info).setInetAddress(java.net.InetAddress.getByName("127.0.0.1")); } catch (java.net.UnknownHostException e) { throw new IllegalStateException(e); }
        shadowOf(info).setNetworkId(1);
        shadowOf(wifi()).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f; // 127.0.0.1, little-endian as Android reports it
        dhcp.ipAddress = 0x0100007f;
        shadowOf(wifi()).setDhcpInfo(dhcp);
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Intent i = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        i.putExtra(WifiManager.EXTRA_NETWORK_INFO, ni);
        app().sendBroadcast(i);
        idle(0);
    }

    /** A location fix from the GPS and network providers. */
    public static void locate(double lat, double lng) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(p);
            l.setLatitude(lat);
            l.setLongitude(lng);
            // Both providers report the same point with a fixed 10 m accuracy, where real GPS and
            // network fixes each carry their own position and accuracy.
            l.setAccuracy(10);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(l);
        }
        idle(0);
    }

    /** Lets the main looper run for the given seconds of device time, waiting for background HTTP replies too. */
    public static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < seconds * 10; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
