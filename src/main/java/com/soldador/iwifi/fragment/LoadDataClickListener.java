package com.soldador.iwifi.fragment;

import android.view.View;

/**
 * Reloads the list only; no map state is cleared.
 */
class LoadDataClickListener implements View.OnClickListener {

    final LocationFragment fragment;

    LoadDataClickListener(LocationFragment paramLocationFragment) {

        this.fragment = paramLocationFragment;
    }

    public void onClick(View paramView) {

        fragment.loadData();
    }
}
