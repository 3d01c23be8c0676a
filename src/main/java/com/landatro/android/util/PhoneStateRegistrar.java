package com.landatro.android.util;

import android.telephony.TelephonyManager;

/**
 * A Runnable so that listen() runs on whichever thread executes it. Each run registers one
 * retained PhoneStateForwarder for events, replacing its earlier registration.
 */
final class PhoneStateRegistrar implements Runnable {
	final TelephonyManager telephonyManager;
	final PhoneStateCallback listener;
	final int events;
	private PhoneStateForwarder forwarder;

	PhoneStateRegistrar(TelephonyManager telephonyManager,
			PhoneStateCallback listener, int events) {
		this.telephonyManager = telephonyManager;
		this.listener = listener;
		this.events = events;
	}

	public void run() {
		if (forwarder == null) {
			forwarder = new PhoneStateForwarder(this);
		}
		telephonyManager.listen(forwarder, events);
	}
}
