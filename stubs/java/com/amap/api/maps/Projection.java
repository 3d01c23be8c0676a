// Stand-in for AMap's com.amap.api.maps.Projection: Web Mercator screen pixels for the camera and view size (256-px tiles).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * Pixels come from plain Web Mercator of target and zoom only, while AMap's projection also
 * follows the camera's bearing and tilt.
 */
public class Projection {
	private final double scale, centerX, centerY;
	private final int width, height;

	Projection(CameraPosition camera, int width, int height) {
		this.scale = 256 * Math.pow(2, camera.zoom);
		this.centerX = x(camera.target.longitude);
		this.centerY = y(camera.target.latitude);
		this.width = width;
		this.height = height;
	}

	private double x(double lng) {
		return (lng + 180) / 360 * scale;
	}

	private double y(double lat) {
		double s = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * scale;
	}

	public Point toScreenLocation(LatLng latLng) {
		return new Point((int) Math.round(x(latLng.longitude) - centerX + width / 2.0),
				(int) Math.round(y(latLng.latitude) - centerY + height / 2.0));
	}

	public LatLng fromScreenLocation(Point point) {
		double wx = point.x - width / 2.0 + centerX, wy = point.y - height / 2.0 + centerY;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / scale))));
		return new LatLng(lat, wx / scale * 360 - 180);
	}
}
