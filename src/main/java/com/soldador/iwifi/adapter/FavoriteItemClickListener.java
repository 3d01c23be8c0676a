/*
 * Forwards a click on a favorite row's back view to the adapter's right-item listener, passing the
 * row position captured at construction; nothing happens when no listener is set.
 */
package com.soldador.iwifi.adapter;

import android.view.View;
import android.view.View.OnClickListener;

class FavoriteItemClickListener implements OnClickListener {
	final FavoriteMerchantAdapter adapter;
	final int position;

	FavoriteItemClickListener(FavoriteMerchantAdapter adapter, int p) {
		this.adapter = adapter;
		position = p;
	}

	@Override
	public void onClick(View v) {
		if (adapter.rightItemClickListener != null)
			adapter.rightItemClickListener.onRightItemClick(v, position);
	}
}
