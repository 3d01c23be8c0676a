/*
 * Shows a marker's info window once a camera animation finishes. It does this by posting
 * ShowInfoWindowRunnable to the fragment's timeHandler instead of opening the window inside the
 * map callback. A cancelled animation shows nothing.
 */
package com.soldador.iwifi.fragment;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

class CameraAnimationCallback implements AMap.CancelableCallback {

    final LocationFragment fragment;
    final Marker marker;

    CameraAnimationCallback(LocationFragment fragment, Marker marker) {

        this.fragment = fragment;
        this.marker = marker;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFinish() {

        this.fragment.timeHandler.post(new ShowInfoWindowRunnable(this));
    }
}
