/*
 * Runnable posted by WifiEventRelay.onStateChanged that packs the SSID, MAC, status and sub-status
 * into a Bundle. It passes the Bundle to each listener under the current-connection tag, in list
 * order, and stops at the first listener returning false.
 */
package com.soldador.iwifi.event;

import android.os.Bundle;

import com.lorletec.android.lib.utils.Logger;

import java.util.List;

class CurrentConnectionNotifier implements Runnable{
	final 	WifiEventRelay owner;
	
	final String ssid;
	final String mac;
	final int status;
	final int subStatus;
	/**
	 * A snapshot copied by the relay under its lock, so registrations changing meanwhile do not
	 * disturb this iteration.
	 */
	final List listeners;
	
	
	CurrentConnectionNotifier(WifiEventRelay owner, String ssid, String mac,
			int status, int subStatus, List listeners) {
		this.owner = owner;
		this.ssid = ssid;
		this.mac = mac;
		this.status = status;
		this.subStatus = subStatus;
		this.listeners = listeners;
	}

	
	@Override
	public void run()
	{
		Bundle bundle = new Bundle();
		bundle.putString("wifi_current_connection_ssid_info", ssid);
		bundle.putString("wifi_current_connection_mac_info", mac);
		bundle.putInt("current_wifi_connection_result_status", status);
		bundle.putInt("current_wifi_connection_result_sub_status", subStatus);
		
		// List order is highest priority first, as built by addListenerSorted.
		for (Object listener : listeners)
			if (!((EventListener)listener).onHandle("soldador.current.connected.wifi.result", bundle))
			{
				Logger.log(WifiEventRelay.TAG, "用户要求结束后面的处理，直接返回，不进行后面的调用");
				return;
			}
	}
}
