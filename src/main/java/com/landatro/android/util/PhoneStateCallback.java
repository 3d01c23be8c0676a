/*
 * Provides empty handlers for telephony events (call state, cell location, data activity and
 * connection, service state, signal strength, call forwarding and message waiting), so a subclass
 * overrides only the ones it needs. Each default does nothing.
 */
package com.landatro.android.util;

import android.telephony.CellLocation;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

public class PhoneStateCallback{
    public void onCallStateChanged(final int state,final String incomingNumber){}
    public void onCellLocationChanged(final CellLocation location){}
    public void onDataActivity(final int direction){}
    public void onDataConnectionStateChanged(final int state){}
    public void onDataConnectionStateChangedWithNetwork(final int state,final int networkType){}
    public void onServiceStateChanged(final ServiceState serviceState){}
    @Deprecated
    public void onSignalStrengthLevelChanged(final int strengthLevel){}
    public void onSignalStrengthsChanged(final SignalStrength signalStrength){}
    public void onCallForwardingIndicatorChanged(final boolean cfi){}
    public void onMessageWaitingIndicatorChanged(final boolean mwi){}
}
