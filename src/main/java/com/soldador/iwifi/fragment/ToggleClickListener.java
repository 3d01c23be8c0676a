/*
 * Handles a tap on the toggle control. It clears the route line and any open info window and sets
 * bHandleCameraChanged, then calls the fragment's toggle.
 */
package com.soldador.iwifi.fragment;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {

    final LocationFragment fragment;

    ToggleClickListener(LocationFragment fragment) {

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

        this.fragment.toggle();
    }
}
