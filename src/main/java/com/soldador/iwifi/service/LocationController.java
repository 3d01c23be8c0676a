/*
 * Starts and stops location updates for one listener: start creates the location proxy once,
 * requests updates with MIN_TIME (10000) as the interval argument and turns GPS on, and stop
 * removes the listener, destroys the proxy and clears the field so the next start builds a new
 * one.
 */
package com.soldador.iwifi.service;

import android.content.Context;

import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

/**
 * 本地定位控制器
 *
 */
public class LocationController {
    private static final int MIN_TIME = 10000;
    public LocationManagerProxy locationManager;
    private Context context;
    private AMapLocationListener listener;

    public LocationController(Context context, AMapLocationListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void start() {
        if (listener == null) {
            return;
        }
        // A non-null proxy means updates are already running, so repeated start calls do nothing.
        if (locationManager == null) {
            locationManager = LocationManagerProxy.getInstance(context);
            locationManager.requestLocationData("lbs", MIN_TIME, 1500, listener);
            locationManager.setGpsEnable(true);
        }
    }

    public void stop() {
        if (locationManager != null && listener != null) {
            locationManager.removeUpdates(listener);
            locationManager.destroy();
        }
        locationManager = null;
    }
}
