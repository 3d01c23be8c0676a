// Stand-in for AMap's com.amap.api.location.LocationManagerProxy: fixes from Android's LocationManager, handed on as AMapLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	private final LocationManager manager;
	private final Map<AMapLocationListener, LocationListener> forwarders = new HashMap<AMapLocationListener, LocationListener>();
	private long minTime;
	private float minDistance;
	private boolean gpsEnabled;

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context.getApplicationContext() != null ? context.getApplicationContext() : context);
	}

	/** "lbs" (AMap's network positioning) asks the network provider; setGpsEnable(true) adds the gps provider. */
	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		this.minTime = minTime;
		this.minDistance = minDistance;
		LocationListener forwarder = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}
		};
		forwarders.put(listener, forwarder);
		// Android's network provider stands in for "lbs" here, while AMap serves "lbs" fixes from
		// its own network positioning service.
		request("lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider, forwarder);
		if (gpsEnabled) {
			request(LocationManager.GPS_PROVIDER, forwarder);
		}
	}

	public void setGpsEnable(boolean enable) {
		if (enable && !gpsEnabled) {
			for (LocationListener forwarder : forwarders.values()) {
				request(LocationManager.GPS_PROVIDER, forwarder);
			}
		}
		gpsEnabled = enable;
	}

	private void request(String provider, LocationListener forwarder) {
		manager.requestLocationUpdates(provider, minTime, minDistance, forwarder, Looper.getMainLooper());
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forwarder = forwarders.remove(listener);
		if (forwarder != null) {
			manager.removeUpdates(forwarder);
		}
	}

	public void destroy() {
		for (LocationListener forwarder : forwarders.values()) {
			manager.removeUpdates(forwarder);
		}
		forwarders.clear();
	}
}
