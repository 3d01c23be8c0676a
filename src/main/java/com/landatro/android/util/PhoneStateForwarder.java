/*
 * Telephony listener that relays each callback to the PhoneStateCallback held by its
 * PhoneStateRegistrar, reading owner.listener at the moment of each event. The registrar creates
 * one forwarder and passes it to TelephonyManager.listen with its event mask, so only the
 * callbacks selected there arrive here. Every override calls the superclass first and then the
 * callback.
 */
package com.landatro.android.util;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

class PhoneStateForwarder extends PhoneStateListener {
	/**
	 * Kept only to reach its listener, since the forwarder holds no callback of its own.
	 */
	final PhoneStateRegistrar owner;

	PhoneStateForwarder(PhoneStateRegistrar owner) {
		this.owner = owner;
	}

	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		owner.listener.onCallStateChanged(state, incomingNumber);

	}

	public void onDataActivity(int level) {
		super.onDataActivity(level);
		owner.listener.onDataActivity(level);

	}

	/**
	 * Callback invoked when the current data connection state changes. (from
	 * network type and state)
	 * 
	 * @param state
	 * @param networkType
	 */

	public void onDataConnectionStateChanged(int state, int networkType) {
		// The two-argument variant is relayed under a separate name,
		// onDataConnectionStateChangedWithNetwork, so the callback can tell it apart from the
		// one-argument form below.
		super.onDataConnectionStateChanged(state, networkType);
		owner.listener.onDataConnectionStateChangedWithNetwork(state,
				networkType);

	}

	/**
	 * Callback invoked when dicrete cell location within a network changes.
	 * 
	 * @param location
	 *            {@link android.telephony.CellLocation} object. The object can
	 *            be inspected with
	 *            {@link android.telephony.CellLocation#fill} method.
	 */

	public void onCellLocationChanged(CellLocation location) {
		super.onCellLocationChanged(location);
		owner.listener.onCellLocationChanged(location);

	}

	
	public void onMessageWaitingIndicatorChanged(boolean mwi) {
		super.onMessageWaitingIndicatorChanged(mwi);
		owner.listener.onMessageWaitingIndicatorChanged(mwi);

	}

	
	public void onCallForwardingIndicatorChanged(boolean cfi) {
		super.onCallForwardingIndicatorChanged(cfi);
		owner.listener.onCallForwardingIndicatorChanged(cfi);

	}

	public void onDataConnectionStateChanged(int state) {
		super.onDataConnectionStateChanged(state);
		owner.listener.onDataConnectionStateChanged(state);
	}

	public void onServiceStateChanged(ServiceState serviceState) {
		super.onServiceStateChanged(serviceState);
		owner.listener.onServiceStateChanged(serviceState);
	}

	public void onSignalStrengthChanged(int asu) {
		super.onSignalStrengthChanged(asu);
		// The single asu value is relayed as onSignalStrengthLevelChanged, separate from the
		// SignalStrength object form that follows.
		owner.listener.onSignalStrengthLevelChanged(asu);
	}

	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		super.onSignalStrengthsChanged(signalStrength);
		owner.listener.onSignalStrengthsChanged(signalStrength);
	}

}
