/*
 * Handles a tap that either switches the map to a newly chosen city or, when there is no switch to
 * make, re-centres on the user's location. Either way, the route line and any open info window are
 * cleared first.
 */
package com.soldador.iwifi.fragment;

import android.view.View;

import com.soldador.iwifi.common.UserPrefs;

class CityChangeClickListener implements View.OnClickListener {

    final LocationFragment fragment;

    CityChangeClickListener(LocationFragment fragment) {

        this.fragment = fragment;
    }

    public void onClick(View v) {

        // Every handler here that clears the route and info window sets this to true;
        // MarkerClickListener is the one that sets it to false.
        fragment.bHandleCameraChanged = true;

        if (fragment.mPolyline != null) {
            fragment.mPolyline.remove();
            fragment.mPolyline = null;
            fragment.mPolylineOptions = null;
        }

        if (fragment.showInfoWindowMarker != null && fragment.showInfoWindowMarker.isInfoWindowShown()) {
            fragment.showInfoWindowMarker.hideInfoWindow();
        }

        // The switch happens only when both city records exist and their ids differ. For example,
        // current id 1 and chosen id 2 saves city 2, retitles the screen and reloads. The same id,
        // or a null record, falls through to re-centring.
        if (fragment.mCurrentCityInfo != null && fragment.cityInfoEntity != null && fragment.mCurrentCityInfo.cityId != fragment.cityInfoEntity.cityId) {

            fragment.mCurrentCityInfo = fragment.cityInfoEntity;
            UserPrefs.setSelectedCity(fragment.mCurrentCityInfo);
            fragment.txtNewTitle.setText(fragment.cityInfoEntity.cityName);
            fragment.loadData();

        } else {

            fragment.animationToLocation(fragment.aLocation, true);
        }
    }
}
