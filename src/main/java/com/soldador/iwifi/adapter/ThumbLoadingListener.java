/*
 * Gives merchant thumbnails in WifiMerchantAdapter rows the same visibility handling that
 * TagIconLoadingListener gives icons.
 */
package com.soldador.iwifi.adapter;

import android.widget.ImageView;

/**
 * Shows a merchant thumbnail once its image has loaded; on failure or cancel it stays hidden.
 */
class ThumbLoadingListener extends TagIconLoadingListener {

	ThumbLoadingListener(WifiMerchantAdapter adapter, ImageView imageView) {
		super(adapter, imageView);
	}
}
