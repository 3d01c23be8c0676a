/*
 * Binder interface for calls from a client into the service. Proxy turns each method into a
 * request parcel sent with transact, and Stub.onTransact reads that parcel back and calls the
 * service's implementation. Both sides share DESCRIPTOR and the transaction codes, and each Stub
 * case must read its arguments in exactly the order Proxy wrote them. Nullable objects travel
 * behind an int marker, 1 followed by the parcelled object or 0 for null, and booleans travel as
 * ints. Within one process asInterface returns the Stub itself, so calls skip parcelling and
 * objects are passed by reference.
 */
package com.soldador.iwifi.service;

import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.soldador.iwifi.entity.WifiItem;

import java.util.List;

/**
 * 客户端调用服务的接口 (client -> WifiStateService); WifiBinder is the service-side Stub.
 * Written in the pattern of WifiServiceListener, but the calls wait for a reply parcel.
 */
public interface IWifiServiceCallback extends IInterface {
    /**
     * Across processes the result is a fresh list built from the reply, and a null list from the
     * service arrives as null.
     */
    List<WifiItem> getWifiItems() throws RemoteException;

    /**
     * Sent as a double array; a null array stays null on the other side.
     */
    double[] getSignalStrengths() throws RemoteException;

    boolean isEnabled() throws RemoteException;

    boolean isScanning() throws RemoteException;

    WifiItem getCurrentWifi() throws RemoteException;

    /**
     * For a remote call the item is copied into the parcel, so changes the service makes to it
     * never reach the caller's object. The int result comes back as the service returned it.
     */
    int addWifiItem(WifiItem item) throws RemoteException;

    int removeWifiItem(WifiItem item) throws RemoteException;

    int updateWifiItem(WifiItem item) throws RemoteException;

    boolean isAutoConnect() throws RemoteException;

    boolean isLocked() throws RemoteException;

    /**
     * Returns only after the service has handled the call, because the proxy reads a reply even
     * when there is no result.
     */
    void notifyState(int state) throws RemoteException;

    /**
     * The flag goes over as an int, and the call returns once the service has finished with it.
     */
    void setWifiEnabled(boolean enable) throws RemoteException;

    int getWifiCount() throws RemoteException;

    void setScanning(boolean scan) throws RemoteException;

    /**
     * The listener crosses as a binder reference, not a copy, which is what lets the service call
     * back into the client.
     */
    void registerCallback(WifiServiceListener callback) throws RemoteException;

    /**
     * The listener is sent as its binder, in the same way as in registerCallback.
     */
    void unregisterCallback(WifiServiceListener callback) throws RemoteException;

    /**
     * reportKey, then mac, then the flag: this argument order is the wire order, and Proxy and
     * Stub must keep it the same.
     */
    void updateConnection(String reportKey, String mac, boolean sucFlag) throws RemoteException;

    /**
     * Unlike updateConnection, the flag is written first here; reordering the parameters would
     * change the wire layout.
     */
    void notifyConnection(boolean sucFlag, String reportKey) throws RemoteException;

    /**
     * Both strings pass as given, null included, and the int result is returned unchanged.
     */
    int lookupCode(String ssid, String bssid) throws RemoteException;

    /**
     * A null result from the service comes back as null, not as an empty item.
     */
    WifiItem findWifiItem(String bssid) throws RemoteException;

    /**
     * The Location is parcelled with the platform's own CREATOR.
     */
    Location getLocation() throws RemoteException;

    void notifyEvent(int mode, String subAction, int msg) throws RemoteException;

    /**
     * Binder stub: local implementations subclass this, and asInterface wraps remote binders in
     * Proxy so callers use one type either way.
     */
    public static abstract class Stub extends Binder implements
            IWifiServiceCallback {
        /**
         * Written as the interface token by every Proxy call and checked by enforceInterface in
         * each Stub case. It is also the key for queryLocalInterface, so both processes must use
         * the same string.
         */
        private static final String DESCRIPTOR = "com.soldador.iwifi.service.IWifiServiceCallback";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION in declaration order. A code means the same
         * method only when both sides use this numbering, so inserting or renumbering one shifts
         * every later call.
         */
        static final int TRANSACTION_getWifiItems = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getSignalStrengths = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_isEnabled = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_isScanning = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getCurrentWifi = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_addWifiItem = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_removeWifiItem = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_updateWifiItem = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_isAutoConnect = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_isLocked = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_notifyState = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_setWifiEnabled = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_getWifiCount = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_setScanning = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_updateConnection = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_notifyConnection = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_lookupCode = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_findWifiItem = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_getLocation = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_notifyEvent = IBinder.FIRST_CALL_TRANSACTION + 21;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, which is
            // how asInterface detects an in-process binder.
            attachInterface(this, DESCRIPTOR);
        }

        public static IWifiServiceCallback asInterface(IBinder obj) {
            // A null binder gives a null interface rather than a proxy.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the Stub is returned as is, and calls run directly on the
            // caller's thread.
            if (iin != null && iin instanceof IWifiServiceCallback) {
                return ((IWifiServiceCallback) iin);
            }
            // For a remote binder a new Proxy object is made on every call; no instance is cached.
            return new Stub.Proxy(obj);
        }

        public IBinder asBinder() {
            return (this);
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // System query for the interface name, answered without any interface check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getWifiItems: {
                    // Each case first checks the caller's token against DESCRIPTOR, then reads
                    // arguments in the proxy's order and calls the implementation. It writes the
                    // no-exception header before any result, because the proxy's readException
                    // reads that header first.
                    data.enforceInterface(DESCRIPTOR);
                    List<WifiItem> result = getWifiItems();
                    reply.writeNoException();
                    // writeTypedList handles a null list by writing a marker that
                    // createTypedArrayList on the proxy side turns back into null.
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_getSignalStrengths: {
                    data.enforceInterface(DESCRIPTOR);
                    double[] result = getSignalStrengths();
                    reply.writeNoException();
                    reply.writeDoubleArray(result);
                    return true;
                }
                case TRANSACTION_isEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isEnabled();
                    reply.writeNoException();
                    // Booleans go out as 1 or 0, and the proxy treats any non-zero int as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isScanning: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isScanning();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getCurrentWifi: {
                    data.enforceInterface(DESCRIPTOR);
                    WifiItem result = getCurrentWifi();
                    reply.writeNoException();
                    // A nullable object gets a leading 1 followed by its parcel, or just a 0,
                    // matching the int the proxy checks first.
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_addWifiItem: {
                    data.enforceInterface(DESCRIPTOR);
                    // Mirrors the proxy's encoding: a 0 marker hands the implementation null,
                    // otherwise a new WifiItem read from the parcel.
                    WifiItem item = data.readInt() != 0 ? WifiItem.CREATOR.createFromParcel(data) : null;
                    int result = addWifiItem(item);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_removeWifiItem: {
                    data.enforceInterface(DESCRIPTOR);
                    // The implementation receives a copy rebuilt from the parcel, never the
                    // client's own object.
                    WifiItem item = data.readInt() != 0 ? WifiItem.CREATOR.createFromParcel(data) : null;
                    int result = removeWifiItem(item);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_updateWifiItem: {
                    data.enforceInterface(DESCRIPTOR);
                    WifiItem item = data.readInt() != 0 ? WifiItem.CREATOR.createFromParcel(data) : null;
                    int result = updateWifiItem(item);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_isAutoConnect: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isAutoConnect();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isLocked: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isLocked();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_notifyState: {
                    data.enforceInterface(DESCRIPTOR);
                    // Void methods still write the no-exception header, so the proxy's
                    // readException returns normally.
                    int state = data.readInt();
                    notifyState(state);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setWifiEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enable = data.readInt() != 0;
                    setWifiEnabled(enable);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getWifiCount: {
                    data.enforceInterface(DESCRIPTOR);
                    // Ints need no marker; the value is written straight after the header.
                    int result = getWifiCount();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setScanning: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean scan = data.readInt() != 0;
                    setScanning(scan);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // The strong binder read here is wrapped as a WifiServiceListener, through
                    // which the service can call the client.
                    WifiServiceListener callback = WifiServiceListener.Stub.asInterface(data.readStrongBinder());
                    registerCallback(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read the same way as in registerCallback, then handed to the implementation
                    // to remove.
                    WifiServiceListener callback = WifiServiceListener.Stub.asInterface(data.readStrongBinder());
                    unregisterCallback(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateConnection: {
                    data.enforceInterface(DESCRIPTOR);
                    // The read order reportKey, mac, flag matches what Proxy.updateConnection
                    // wrote.
                    String reportKey = data.readString();
                    String mac = data.readString();
                    boolean sucFlag = data.readInt() != 0;
                    updateConnection(reportKey, mac, sucFlag);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyConnection: {
                    data.enforceInterface(DESCRIPTOR);
                    // Here the flag comes before reportKey, as Proxy.notifyConnection writes it.
                    boolean sucFlag = data.readInt() != 0;
                    String reportKey = data.readString();
                    notifyConnection(sucFlag, reportKey);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_lookupCode: {
                    data.enforceInterface(DESCRIPTOR);
                    // Strings are read in the proxy's order, ssid then bssid, and a null string
                    // arrives as null.
                    String ssid = data.readString();
                    String bssid = data.readString();
                    int result = lookupCode(ssid, bssid);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_findWifiItem: {
                    data.enforceInterface(DESCRIPTOR);
                    String bssid = data.readString();
                    WifiItem result = findWifiItem(bssid);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getLocation: {
                    data.enforceInterface(DESCRIPTOR);
                    // Location uses its own writeToParcel and CREATOR; the marker convention is
                    // the same as for WifiItem.
                    Location result = getLocation();
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_notifyEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads int, string, int in the same order Proxy.notifyEvent writes them.
                    int mode = data.readInt();
                    String subAction = data.readString();
                    int msg = data.readInt();
                    notifyEvent(mode, subAction, msg);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above go to Binder, which answers its own system transactions and
            // returns false for anything else.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IWifiServiceCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                // Returns the remote binder rather than this Proxy, so passing the interface on
                // sends the original binder.
                return (remote);
            }

            /**
             * Not part of the interface; it reports the same DESCRIPTOR the Stub checks.
             */
            public String getInterfaceDescriptor() {
                return (DESCRIPTOR);
            }

            public List<WifiItem> getWifiItems() throws RemoteException {
                // Every proxy call takes a request parcel and a reply parcel from the pool and
                // recycles both in finally, even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must come first, since the Stub's enforceInterface reads it before
                    // anything else.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a two-way call rather than a one-way one. A dead service
                    // process surfaces here as a RemoteException.
                    remote.transact(TRANSACTION_getWifiItems, data, reply, 0);
                    // Rethrows an exception the service side recorded in the reply, before any
                    // result is read.
                    reply.readException();
                    // Builds a new list of WifiItem copies; a null marker gives null.
                    return reply.createTypedArrayList(WifiItem.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public double[] getSignalStrengths() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getSignalStrengths, data, reply, 0);
                    reply.readException();
                    // A new array is built each time, so the service's own array is never shared.
                    return reply.createDoubleArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isEnabled, data, reply, 0);
                    reply.readException();
                    // Reads the one int the Stub wrote for the boolean; any non-zero value counts
                    // as true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isScanning() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isScanning, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public WifiItem getCurrentWifi() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getCurrentWifi, data, reply, 0);
                    reply.readException();
                    // Reads the marker first; 0 means the service returned null, so null is
                    // returned here.
                    return reply.readInt() != 0 ? WifiItem.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int addWifiItem(WifiItem item) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Null is sent as a single 0. Otherwise the item is sent as a 1 followed by
                    // its fields, which the Stub reads back with WifiItem.CREATOR.
                    if (item != null) {
                        data.writeInt(1);
                        item.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_addWifiItem, data, reply, 0);
                    reply.readException();
                    // The int the service's addWifiItem returned, passed through unchanged.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int removeWifiItem(WifiItem item) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (item != null) {
                        data.writeInt(1);
                        item.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_removeWifiItem, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int updateWifiItem(WifiItem item) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (item != null) {
                        data.writeInt(1);
                        item.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_updateWifiItem, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isAutoConnect() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isAutoConnect, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isLocked() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isLocked, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void notifyState(int state) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The only argument; it is written right after the token, which is where the
                    // Stub reads it.
                    data.writeInt(state);
                    remote.transact(TRANSACTION_notifyState, data, reply, 0);
                    // There is nothing to read back but the header, yet that header still turns an
                    // exception recorded by the service into one thrown here.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setWifiEnabled(boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Booleans go as 1 or 0 because the Stub reads the int and tests it against
                    // zero.
                    data.writeInt(enable ? 1 : 0);
                    remote.transact(TRANSACTION_setWifiEnabled, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getWifiCount() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getWifiCount, data, reply, 0);
                    reply.readException();
                    // Like the other int results, the count is read without any marker.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setScanning(boolean scan) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(scan ? 1 : 0);
                    remote.transact(TRANSACTION_setScanning, data, reply, 0);
                    // A void call, but still two-way: it returns only once the service replies.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void registerCallback(WifiServiceListener callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder; otherwise the listener's binder is
                    // sent, so the service can call it back.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void unregisterCallback(WifiServiceListener callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void updateConnection(String reportKey, String mac, boolean sucFlag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(reportKey);
                    data.writeString(mac);
                    // The flag is written last here, as the third value the Stub reads.
                    data.writeInt(sucFlag ? 1 : 0);
                    remote.transact(TRANSACTION_updateConnection, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void notifyConnection(boolean sucFlag, String reportKey) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag before key, the reverse of updateConnection's layout.
                    data.writeInt(sucFlag ? 1 : 0);
                    data.writeString(reportKey);
                    remote.transact(TRANSACTION_notifyConnection, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int lookupCode(String ssid, String bssid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // ssid, then bssid; either may be null, which writeString carries as a null
                    // string.
                    data.writeString(ssid);
                    data.writeString(bssid);
                    remote.transact(TRANSACTION_lookupCode, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public WifiItem findWifiItem(String bssid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(bssid);
                    remote.transact(TRANSACTION_findWifiItem, data, reply, 0);
                    reply.readException();
                    // A marker of 0 means the service returned null for this lookup.
                    return reply.readInt() != 0 ? WifiItem.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public Location getLocation() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getLocation, data, reply, 0);
                    reply.readException();
                    // Rebuilt with the platform's Location CREATOR after the marker check.
                    return reply.readInt() != 0 ? Location.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void notifyEvent(int mode, String subAction, int msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // mode, subAction and msg are written in the order the Stub reads them.
                    data.writeInt(mode);
                    data.writeString(subAction);
                    data.writeInt(msg);
                    remote.transact(TRANSACTION_notifyEvent, data, reply, 0);
                    // Returns after the service has processed the event, and an exception the
                    // service recorded is rethrown here.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
