// Stand-in for AMap's com.amap.api.maps.model.Polyline: a line kept on its AMap.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.List;

public class Polyline {
	private final AMap map;
	private final PolylineOptions options;

	public Polyline(AMap map, PolylineOptions options) {
		this.map = map;
		this.options = options;
	}

	public List<LatLng> getPoints() {
		return options.getPoints();
	}

	public void remove() {
		map.removePolyline(this);
	}
}
