/*
 * Animates the map camera so it frames every point added to the builder, with a margin of 50 on
 * each side.
 */
package com.soldador.iwifi.fragment;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLngBounds;

class CameraBoundsRunnable implements Runnable {

    final LocationFragment fragment;

    final LatLngBounds.Builder builder;

    CameraBoundsRunnable(LocationFragment fragment, LatLngBounds.Builder builder) {

        this.fragment = fragment;
        this.builder = builder;
    }

    @Override
    public void run() {

        // build() runs only when this task runs, so points added to the builder after it was
        // posted are still framed.
        this.fragment.aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(this.builder.build(), 50));
    }
}
