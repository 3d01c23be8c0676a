/*
 * When run, opens the info window of the marker held by the given CameraAnimationCallback.
 */
package com.soldador.iwifi.fragment;

class ShowInfoWindowRunnable implements Runnable {

    final CameraAnimationCallback callback ;

    ShowInfoWindowRunnable(CameraAnimationCallback callback) {

        this.callback = callback;
    }

    @Override
    public void run() {

        callback.marker.showInfoWindow();
    }
}
