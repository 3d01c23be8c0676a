// Stand-in for AMap's com.amap.api.maps.UiSettings: the map's control switches (no controls are drawn).
package com.amap.api.maps;

public class UiSettings {
	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
