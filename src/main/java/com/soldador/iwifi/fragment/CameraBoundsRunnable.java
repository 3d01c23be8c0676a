package com.soldador.iwifi.fragment;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLngBounds;

/**
 * Deferred camera move that fits all points gathered in the builder.
 */
class CameraBoundsRunnable implements Runnable {

    final LocationFragment fragment;

    final LatLngBounds.Builder paramBuilder;

    CameraBoundsRunnable(LocationFragment paramLocationFragment, LatLngBounds.Builder paramBuilder) {

        this.fragment = paramLocationFragment;
        this.paramBuilder = paramBuilder;
    }

    @Override
    public void run() {

        // The bounds are built only when this runs, so points added before then are included; 50
        // is the edge padding.
        this.fragment.aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(this.paramBuilder.build(), 50));
    }
}
