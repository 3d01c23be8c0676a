/*
 * Opens the city picker, handing it the full city list and the current city; the result comes back
 * to the fragment under request code 201.
 */
package com.soldador.iwifi.fragment;

import android.content.Intent;
import android.view.View;

import com.soldador.iwifi.activity.CityListActivity;

import java.io.Serializable;

class CityListClickListener implements View.OnClickListener {

    final LocationFragment fragment;

    CityListClickListener(LocationFragment fragment) {

        this.fragment = fragment;
    }

    public void onClick(View v) {

        Intent localIntent = new Intent();
        localIntent.setClass(fragment.getFragmentActivity(), CityListActivity.class);
        // Because of the cast, contacts must be a Serializable list for the extra to be written.
        localIntent.putExtra("extra_all_city_list", (Serializable) fragment.contacts);
        localIntent.putExtra("extra_current_city_info_item", fragment.cityInfoEntity);
        fragment.startActivityForResult(localIntent, 201);
    }
}
