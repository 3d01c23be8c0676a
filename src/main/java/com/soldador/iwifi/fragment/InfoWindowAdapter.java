/*
 * Builds each marker's info window from the WifiItem attached to it, using the fragment's
 * getWifiMapView. It also records that marker as showInfoWindowMarker, so the click handlers can
 * later hide it or read its item.
 */
package com.soldador.iwifi.fragment;

import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.soldador.iwifi.entity.WifiItem;

class InfoWindowAdapter implements AMap.InfoWindowAdapter {

    final LocationFragment fragment;

    InfoWindowAdapter(LocationFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public View getInfoWindow(Marker marker) {

        fragment.showInfoWindowMarker = marker;
        View infoWindow = fragment.getWifiMapView(marker, (WifiItem) marker.getObject(), fragment.aMap);
        return infoWindow;
    }

    /**
     * Returns null because getInfoWindow already supplies the whole window.
     */
    @Override
    public View getInfoContents(Marker marker) {

        return null;
    }
}
