package com.landatro.android.util;

import android.telephony.TelephonyManager;

/**
 * A Runnable so that listen() runs on whichever thread executes it. Each run registers a new
 * PhoneStateForwarder for events.
 */
final class PhoneStateRegistrar implements Runnable {
	final TelephonyManager telephonyManager;
	final PhoneStateCallback listener;
	final int events;

	PhoneStateRegistrar(TelephonyManager telephonyManager,
			PhoneStateCallback listener, int events) {
		this.telephonyManager = telephonyManager;
		this.listener = listener;
		this.events = events;
	}

	public void run() {
		telephonyManager.listen(new PhoneStateForwarder(this), events);
	}
}
