/*
 * Handles a tap on empty map space by removing the route line and closing any open info window.
 */
package com.soldador.iwifi.fragment;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.soldador.iwifi.entity.WifiItem;

class MapClickListener implements AMap.OnMapClickListener {

    final LocationFragment fragment;

    MapClickListener(LocationFragment fragment) {

        this.fragment = fragment;
    }

    public void onMapClick(LatLng latLng) {

        this.fragment.bHandleCameraChanged = true;

        if (fragment.mPolyline != null) {
            fragment.mPolyline.remove();
            fragment.mPolyline = null;
            fragment.mPolylineOptions = null;
        }

        // Besides hiding the window, this resets the marker's icon from its WifiItem through
        // setMarkerIcon, or to the default icon when it has none. That undoes the selected icon
        // set by MarkerClickListener.
        if (this.fragment.showInfoWindowMarker != null && this.fragment.showInfoWindowMarker.isInfoWindowShown()) {
            this.fragment.showInfoWindowMarker.hideInfoWindow();
            WifiItem wifiItem = (WifiItem) this.fragment.showInfoWindowMarker.getObject();
            if (wifiItem != null) {
                this.fragment.setMarkerIcon(wifiItem, this.fragment.showInfoWindowMarker);
            } else {
                this.fragment.showInfoWindowMarker.setIcon(this.fragment.iconDefault);
            }
        }
    }
}
