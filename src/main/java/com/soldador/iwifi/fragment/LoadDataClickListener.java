/*
 * Reloads the fragment's data on each click, leaving the route line and info window as they are.
 */
package com.soldador.iwifi.fragment;

import android.view.View;

class LoadDataClickListener implements View.OnClickListener {

    final LocationFragment fragment;

    LoadDataClickListener(LocationFragment fragment) {

        this.fragment = fragment;
    }

    public void onClick(View v) {

        fragment.loadData();
    }
}
