/*
 * Click handler for the empty-list button that opens the main screen on the location page, using
 * the adapter's activity and passing false as the last argument.
 */
package com.soldador.iwifi.adapter;

import android.view.View;

import com.soldador.iwifi.controls.view.BottomBarView;
import com.soldador.iwifi.util.ActivityNavigator;

class LocationClickListener implements View.OnClickListener {
	final WifiListAdapter2 adapter;

	LocationClickListener(WifiListAdapter2 adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		ActivityNavigator.openMain(adapter.activity, BottomBarView.PageItem.LOCATION, false);
	}
}
