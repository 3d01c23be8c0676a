/*
 * Runnable posted by WifiEventRelay.onMessage that packs the safety result into a Bundle. It hands
 * the Bundle to listeners under the safety-detection tag, highest priority first.
 */
package com.soldador.iwifi.event;

import android.os.Bundle;

import com.lorletec.android.lib.utils.Logger;

import java.util.List;

class SafetyStatusNotifier  implements Runnable{
	final WifiEventRelay owner;
	final String ssid;
	final String bssid;
	final int status;
	final List listeners;
	
	
    SafetyStatusNotifier(WifiEventRelay aWifiEventRelay, String aSsid, String aBssid,
			int aStatus, List aListeners) {
		owner = aWifiEventRelay;
		ssid = aSsid;
		bssid = aBssid;
		status = aStatus;
		listeners = aListeners;
	}



	@Override
	public void run() {
		Bundle bundle = new Bundle();
		bundle.putString("wifi_safety_wifi_item_ssid", ssid);
		bundle.putString("wifi_safety_wifi_item_bssid", bssid);
		bundle.putInt("wifi_safety_status", status);
		
		for (Object listener :listeners) {
			boolean flag =((EventListener)listener).onHandle("soldador.wifi.safety.detection.status", bundle);
			// Breaking here has the same effect as the early return in the other notifiers: no
			// later listener is called.
			if(!flag){
				Logger.log(WifiEventRelay.TAG, "用户要求结束后面的处理，直接返回，不进行后面的调用");
				break;
			}
		}
	}
	
}
