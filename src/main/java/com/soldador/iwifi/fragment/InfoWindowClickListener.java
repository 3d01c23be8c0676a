/*
 * Handles a tap on an open info window. The window and route line are removed, the marker gets
 * back its normal icon, and a merchant detail screen opens when the item has a merchant id.
 */
package com.soldador.iwifi.fragment;

import com.lorletec.android.lib.utils.StringUtils;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.soldador.iwifi.entity.WifiItem;
import com.soldador.iwifi.util.ActivityNavigator;

class InfoWindowClickListener implements AMap.OnInfoWindowClickListener {

    final LocationFragment fragment;

    InfoWindowClickListener(LocationFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

        fragment.bHandleCameraChanged = true;
        marker.hideInfoWindow();

        if (fragment.mPolyline != null) {
            fragment.mPolyline.remove();
            fragment.mPolyline = null;
            fragment.mPolylineOptions = null;
        }

        // Restores the icon from the item through setMarkerIcon, replacing the selected icon that
        // MarkerClickListener set; a marker with no item gets the default icon.
        WifiItem wifiItem = (WifiItem) marker.getObject();
        if (wifiItem != null) {
            fragment.setMarkerIcon(wifiItem, marker);
        } else {
            marker.setIcon(fragment.iconDefault);
        }

        // Reads showInfoWindowMarker, which InfoWindowAdapter sets when it builds a window, so it
        // must be non-null here. An empty merchantId opens nothing.
        Object object = this.fragment.showInfoWindowMarker.getObject();
        if (object instanceof WifiItem) {
            WifiItem item = (WifiItem) object;
            if (item != null && StringUtils.isNotEmpty(item.merchantId)) {
                ActivityNavigator.openMerchantDetail(fragment.getFragmentActivity(), item);
            }
        }
    }
}
