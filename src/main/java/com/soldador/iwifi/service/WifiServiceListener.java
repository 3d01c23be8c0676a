/*
 * Defines the callback interface a client implements to hear from the Wi-Fi service, plus the
 * Binder plumbing that carries those calls across processes. Stub is the receiving side: it
 * attaches itself under DESCRIPTOR, and onTransact checks the interface token, unpacks the Parcel
 * in the order Proxy wrote it and calls the matching method. Proxy is the sending side that
 * asInterface hands out for binders from another process; it writes the token and arguments and
 * sends each call one-way, so callers get no reply. Both ends must agree on DESCRIPTOR, the
 * transaction codes and the argument order.
 */
package com.soldador.iwifi.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * 回掉接口
 *
 */
public interface WifiServiceListener extends IInterface {
    void onStateChanged(int state, int phase, String ssid, String bssid)
            throws RemoteException;

    void onMessage(String action, String subAction, int status)
            throws RemoteException;

    void onDataReceived(String subAction, Map map) throws RemoteException;

    public static abstract class Stub extends Binder implements
            WifiServiceListener {
        /**
         * Every Proxy call writes this token first and each Stub case checks it with
         * enforceInterface, so both processes must use the identical string.
         */
        private static final String DESCRIPTOR = "com.soldador.iwifi.service.IWifiServiceListener";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION; sender and receiver must share this
         * numbering because Stub dispatches on the code alone.
         */
        static final int TRANSACTION_onMessage = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onStateChanged = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onDataReceived = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the object itself when the binder lives in this process, so calls skip
         * parcelling; a binder from another process is wrapped in a Proxy, and null gives null.
         */
        public static WifiServiceListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof WifiServiceListener) {
                return ((WifiServiceListener) iin);
            }
            return new Stub.Proxy(obj);
        }

        public IBinder asBinder() {
            return (this);
        }

        /**
         * Each case reads arguments in the exact order Proxy wrote them and writes no reply, since
         * every call arrives one-way; unknown codes go to Binder's default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onMessage: {
                    data.enforceInterface(DESCRIPTOR);

                    String action = data.readString();
                    String subaction = data.readString();

                    int channel = data.readInt();
                    onMessage(action, subaction, channel);
                    return true;
                }
                case TRANSACTION_onStateChanged: {
                    data.enforceInterface(DESCRIPTOR);

                    int mode = data.readInt();
                    int network_state = data.readInt();
                    String errorMsg = data.readString();
                    String mac = data.readString();
                    onStateChanged(mode, network_state, errorMsg, mac);
                    return true;
                }
                case TRANSACTION_onDataReceived: {
                    data.enforceInterface(DESCRIPTOR);

                    String subAction = data.readString();
                    // readHashMap pairs with the Proxy's writeMap; this class's loader resolves
                    // custom value types inside the map.
                    HashMap map = data.readHashMap(this.getClass()
                            .getClassLoader());
                    onDataReceived(subAction, map);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements WifiServiceListener {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return (remote);
            }

            public String getInterfaceDescriptor() {
                return (DESCRIPTOR);
            }

            public void onMessage(String action, String subaction, int channel)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(action);
                    data.writeString(subaction);
                    data.writeInt(channel);

                    // A null reply with FLAG_ONEWAY makes transact return without waiting for the
                    // listener to run its method.
                    remote.transact(TRANSACTION_onMessage, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    data.recycle();
                }
            }

            /**
             * The last two strings are written in position order; Stub reads them back as errorMsg
             * and mac.
             */
            public void onStateChanged(int mode, int network_state,
                                       String mac, String bssid) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    data.writeInt(mode);
                    data.writeInt(network_state);
                    data.writeString(mac);
                    data.writeString(bssid);
                    remote.transact(TRANSACTION_onStateChanged, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onDataReceived(String subAction, Map map)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(subAction);
                    data.writeMap(map);
                    remote.transact(TRANSACTION_onDataReceived, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
