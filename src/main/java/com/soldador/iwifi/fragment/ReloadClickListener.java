/*
 * Handles a reload tap. The route line and any open info window are cleared, then
 * loadSupplimentData(true) runs before loadData reloads the main data.
 */
package com.soldador.iwifi.fragment;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {

    final LocationFragment fragment;

    ReloadClickListener(LocationFragment fragment) {

        this.fragment = fragment;
    }

    public void onClick(View v) {

        fragment.bHandleCameraChanged = true;

        if (fragment.mPolyline != null) {
            fragment.mPolyline.remove();
            fragment.mPolyline = null;
            fragment.mPolylineOptions = null;
        }

        if (fragment.showInfoWindowMarker != null && fragment.showInfoWindowMarker.isInfoWindowShown()) {
            fragment.showInfoWindowMarker.hideInfoWindow();
        }

        fragment.loadSupplimentData(true);
        fragment.loadData();
    }
}
