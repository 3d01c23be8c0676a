/*
 * Holds the remote callbacks registered by clients in one static RemoteCallbackList and fans each
 * event out to all of them. It is itself a WifiServiceListener stub, so onMessage, onStateChanged
 * and onDataReceived calls made on it are repeated to every registered callback. All three
 * broadcasts, register and unregister are synchronized on the singleton because RemoteCallbackList
 * allows only one broadcast at a time.
 */
package com.soldador.iwifi.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.lorletec.android.lib.utils.Logger;

import java.util.Map;

/**
 * 回调接口管理器
 *
 */
public class WifiListenerBroadcaster extends WifiServiceListener.Stub {

    private static final String TAG = WifiListenerBroadcaster.class.getSimpleName();

    private static WifiListenerBroadcaster INSTANCE = new WifiListenerBroadcaster();

    /**
     * Static, so every instance shares the same registrations; release swaps in a new list.
     */
    private static RemoteCallbackList<WifiServiceListener> listeners = new RemoteCallbackList<WifiServiceListener>();

    private WifiListenerBroadcaster() {
    }

    public static WifiListenerBroadcaster getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new WifiListenerBroadcaster();
        }
        return INSTANCE;
    }

    @Override
    public synchronized void onMessage(String action, String subAction,
                                       int msg) throws RemoteException {
        // beginBroadcast returns the count of the snapshot it takes; each begin must be matched by
        // finishBroadcast, or the next beginBroadcast throws IllegalStateException.
        int N = listeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                listeners.getBroadcastItem(i)
                        .onMessage(action, subAction, msg);
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage(), e);
                // A failing listener is skipped; the listeners after it still get this event.
                continue;
            }
        }
        listeners.finishBroadcast();
    }


    public synchronized void register(WifiServiceListener callback) {
        Logger.debug(TAG, "注册wifiservice回调接口");
        if (callback != null) {
            listeners.register(callback);
        }
    }


    public synchronized void unregister(WifiServiceListener callback) {
        Logger.debug(TAG, "去掉对wifiservice回调接口的注册");
        if (callback != null) {
            listeners.unregister(callback);
        }
    }

    /**
     * kill drops every registration; a fresh list takes the registrations of a rebound service.
     */
    protected void finalize() throws Throwable {
        // Runs release when the instance is collected, which drops the registrations held in the
        // static list.
        super.finalize();
        release();
    }

    public void release() {
        // A killed RemoteCallbackList refuses further registrations, which is why the next line
        // replaces it.
        listeners.kill();
        listeners = new RemoteCallbackList<WifiServiceListener>();
    }

    @Override
    public synchronized void onStateChanged(int mode, int network_state,
                                            String errorMsg, String mac) throws RemoteException {
        int N = listeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                listeners.getBroadcastItem(i).onStateChanged(mode,
                        network_state, errorMsg, mac);
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage(), e);
                continue;
            }
        }
        listeners.finishBroadcast();
    }

    @Override
    public synchronized void onDataReceived(String action, Map map)
            throws RemoteException {
        int N = listeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                listeners.getBroadcastItem(i).onDataReceived(action, map);
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage(), e);
                continue;
            }
        }
        listeners.finishBroadcast();
    }

}
