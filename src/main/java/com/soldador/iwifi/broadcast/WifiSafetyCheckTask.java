/*
 * Delayed retry posted by GlobalWifiStatusMonitor: it reports the SSID and BSSID as connected; any
 * exception, including a still-null service, is printed and the report dropped.
 */
package com.soldador.iwifi.broadcast;

import com.soldador.iwifi.base.LorletecApplication;

final class WifiSafetyCheckTask implements Runnable {
    final String ssid;
    final String bssid;

    WifiSafetyCheckTask(String str, String str1) {
        ssid = str;
        bssid = str1;
    }

    @Override
	public void run() {
		try {
			LorletecApplication.getInstance().getStatService()
					.updateConnection(ssid, bssid, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
