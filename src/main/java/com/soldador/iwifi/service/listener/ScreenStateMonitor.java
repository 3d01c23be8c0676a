/*
 * Turns the system screen on and off broadcasts into listener calls. start and the receiver share
 * the listener field: start sets it and registers the receiver at most once, and the receiver
 * reads it at each broadcast. stop unregisters and clears the listener, so a broadcast that
 * arrives late is dropped. A later start registers the receiver again.
 */
package com.soldador.iwifi.service.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * Reports the screen turning on and off (Intent.ACTION_SCREEN_ON / ACTION_SCREEN_OFF) to a
 * listener. start() also reports the state the screen is in at that moment.
 */
public class ScreenStateMonitor {

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();
    }

    private final Context context;
    private ScreenStateListener listener;
    /**
     * The listener is read on every broadcast, so a second start redirects events without
     * registering again.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The listener is null after stop(), so a late broadcast is ignored.
            if (listener == null) {
                return;
            }
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                listener.onScreenOff();
            }
        }
    };
    private boolean registered = false;

    public ScreenStateMonitor(Context context) {
        this.context = context;
    }

    public void start(ScreenStateListener listener) {
        this.listener = listener;
        // The flag keeps repeated start calls from registering twice; a second call only swaps the
        // listener and reports the current state.
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(receiver, filter);
            registered = true;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as the screen being on.
        if (pm == null || pm.isInteractive()) {
            listener.onScreenOn();
        } else {
            listener.onScreenOff();
        }
    }

    public void stop() {
        if (registered) {
            // The flag is cleared before unregistering, so a failed unregister only prints its
            // exception and is not retried.
            registered = false;
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The listener is cleared even when nothing was registered.
        listener = null;
    }
}
