/*
 * Selects a marker that carries a WifiItem. Every marker in markerList gets its normal icon back
 * and the tapped one gets the selected icon. movePositionAndDisplayInfoWindow is then called for
 * it, and calculateDriveRoute for its position.
 */
package com.soldador.iwifi.fragment;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.soldador.iwifi.entity.WifiItem;

class MarkerClickListener implements AMap.OnMarkerClickListener {

    final LocationFragment fragment;

    MarkerClickListener(LocationFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // The old route is removed for any tapped marker, even one without a WifiItem.
        if (fragment.mPolyline != null) {
            fragment.mPolyline.remove();
            fragment.mPolyline = null;
            fragment.mPolylineOptions = null;
        }

        if (marker.getObject() != null && marker.getObject() instanceof WifiItem) {
            this.fragment.bHandleCameraChanged = false;
            for (Marker tempMarker : this.fragment.markerList) {
                if (tempMarker.getObject() != null) {
                    WifiItem wifiItem = (WifiItem) tempMarker.getObject();
                    fragment.setMarkerIcon(wifiItem, tempMarker);
                }
            }

            marker.setIcon(this.fragment.iconSelected);

            if (marker.getObject() != null && marker.getObject() instanceof WifiItem) {

                fragment.movePositionAndDisplayInfoWindow(marker.getPosition(), marker);
                fragment.calculateDriveRoute(marker.getPosition());
            }
        }

        // Returning false leaves the click unconsumed, so the map's own marker handling still
        // runs.
        return false;
    }
}
