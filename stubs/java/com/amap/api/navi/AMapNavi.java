// Stand-in for AMap's com.amap.api.navi.AMapNavi: drive routes, reported to the listeners; a route runs straight from start through the way points to the end.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
	public static final int DrivingDefault = 0;
	private static AMapNavi instance;
	private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
	private AMapNaviPath path;

	private AMapNavi() {
	}

	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null) {
			instance = new AMapNavi();
		}
		return instance;
	}

	public void destroy() {
		listeners.clear();
		path = null;
		instance = null;
	}

	public void addAMapNaviListener(AMapNaviListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeAMapNaviListener(AMapNaviListener listener) {
		listeners.remove(listener);
	}

	/** Starts the calculation; the listeners hear onCalculateRouteSuccess on the main thread. False without a start or end. */
	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
		if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
			return false;
		}
		// The strategy is ignored and onCalculateRouteFailure is never called, whereas AMap plans
		// a road route by strategy and reports failures.
		final List<NaviLatLng> coords = new ArrayList<NaviLatLng>();
		coords.add(from.get(0));
		if (wayPoints != null) {
			coords.addAll(wayPoints);
		}
		coords.add(to.get(0));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				path = new AMapNaviPath(coords);
				for (AMapNaviListener l : new ArrayList<AMapNaviListener>(listeners)) {
					l.onCalculateRouteSuccess();
				}
			}
		});
		return true;
	}

	public AMapNaviPath getNaviPath() {
		return path;
	}
}
