// Stand-in for AMap's com.amap.api.maps.model.Marker: a marker kept on its AMap.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {
	private final AMap map;
	private final LatLng position;
	private final String title, snippet;
	private BitmapDescriptor icon;
	private Object object;

	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		position = options.getPosition();
		title = options.getTitle();
		snippet = options.getSnippet();
		icon = options.getIcon();
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	/**
	 * Only stored; nothing redraws, where AMap repaints the marker.
	 */
	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		map.hideInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return map.isInfoWindowShown(this);
	}

	public void remove() {
		map.removeMarker(this);
	}
}
