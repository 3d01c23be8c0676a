// Stand-in for AMap's com.amap.api.maps.MapView: a plain view holding an AMap; it shows the open info window and turns taps into marker/map clicks.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.model.Marker;

public class MapView extends FrameLayout {
	private static final int TAP_RADIUS_PX = 48;
	private final AMap map = new AMap(this);
	private View infoWindow;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	/**
	 * The lifecycle calls do nothing here; in AMap they create, resume, pause and free the map's
	 * rendering.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	void showInfoWindow(final Marker marker, View window) {
		if (infoWindow != null) {
			removeView(infoWindow);
		}
		infoWindow = window;
		if (window != null) {
			addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			if (!window.hasOnClickListeners()) {
				window.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (map.infoWindowClickListener != null) {
							map.infoWindowClickListener.onInfoWindowClick(marker);
						}
					}
				});
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only taps are handled; dragging or pinching never moves the camera, unlike AMap's
		// gestures.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		Projection projection = map.getProjection();
		Marker hit = null;
		double best = TAP_RADIUS_PX;
		for (Marker m : map.getMapScreenMarkers()) {
			Point p = projection.toScreenLocation(m.getPosition());
			double d = Math.hypot(p.x - event.getX(), p.y - event.getY());
			if (d <= best) {
				best = d;
				hit = m;
			}
		}
		if (hit != null) {
			if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(hit)) {
				hit.showInfoWindow();
			}
		} else if (map.mapClickListener != null) {
			map.mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) event.getX(), (int) event.getY())));
		}
		return true;
	}
}
