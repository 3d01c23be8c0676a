/*
 * Redraws every marker on the map from the fragment's current state. It wipes the map and
 * markerList, then adds a marker at the user's location if one is known. After that it adds either
 * one marker per cluster or one marker per WifiItem in view, recording each in markerList so other
 * handlers can reset their icons. Each WifiItem marker keeps its item as its object, which the
 * click and info-window handlers read back.
 */
package com.soldador.iwifi.fragment;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.soldador.iwifi.R;

import java.util.ArrayList;
import java.util.Iterator;

class MarkerRefreshRunnable implements Runnable {

    final LocationFragment.MapHotpotHandlerThread thread;
    final ArrayList clusters;

    MarkerRefreshRunnable(LocationFragment.MapHotpotHandlerThread thread, ArrayList clusters) {

        this.thread = thread;
        this.clusters = clusters;
    }

    public void run() {

        // clear() already drops the markers; remove() below repeats it per marker, then markerList
        // is emptied.
        this.thread.fragment.aMap.clear();

        if (this.thread.fragment.markerList != null) {
            for (Marker tempMarker : this.thread.fragment.markerList) {
                tempMarker.remove();
            }
            this.thread.fragment.markerList.clear();
        }

        // This location marker goes into markerList first, with no object, so handlers that skip
        // markers without an object leave it alone. markerList must not be null whenever a
        // location exists.
        if (this.thread.fragment.aLocation != null) {

            MarkerOptions localMarkerOptions = new MarkerOptions();
            localMarkerOptions.position(new LatLng(this.thread.fragment.aLocation.getLatitude(), this.thread.fragment.aLocation.getLongitude()));
            localMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_center_location));

            localMarkerOptions.title("上海市");
            localMarkerOptions.snippet("上海：34.341568, 108.940174");

            localMarkerOptions.draggable(false);

            Marker localMarker = this.thread.fragment.aMap.addMarker(localMarkerOptions);
            this.thread.fragment.markerList.add(localMarker);
        }

        int i = 0;
        // More than 200 items switches to clusters: 200 items draw 200 markers, while 201 draw one
        // marker per cluster. The clusters list must hold CustomizedMarkerCluster objects.
        if (thread.fragment.wifiItemListInView != null && thread.fragment.wifiItemListInView.size() > 200) {

            CustomizedMarkerCluster localClusterMarker;

            for (Iterator<CustomizedMarkerCluster> localIterator = this.clusters.iterator(); localIterator.hasNext();) {

                localClusterMarker = localIterator.next();
                Marker localMarker2 = this.thread.fragment.aMap.addMarker(localClusterMarker.getOptions());

                localMarker2.setObject(localClusterMarker.getMarkerObject());
                // Links the cluster to the marker just drawn for it.
                localClusterMarker.setCurrentMarker(localMarker2);
                this.thread.fragment.markerList.add(localMarker2);
            }

        } else if(thread.fragment.wifiItemListInView != null) {

            // i walks wifiItemListInView alongside markerOptionsListInView, so both lists must
            // share the same order and the item list must be at least as long. For example, option
            // 3 gets item 3.
            for (MarkerOptions localMarkerOptions2 : this.thread.fragment.markerOptionsListInView) {

                Marker localMarker3 = this.thread.fragment.aMap.addMarker(localMarkerOptions2);

                localMarker3.setObject(thread.fragment.wifiItemListInView.get(i));
                this.thread.fragment.setMarkerIcon(this.thread.fragment.wifiItemListInView.get(i), localMarker3);

                this.thread.fragment.markerList.add(localMarker3);

                i++;
            }
        }
    }
}
