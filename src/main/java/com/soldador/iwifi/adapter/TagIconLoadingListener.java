/*
 * Image-loader callback that ties one ImageView's visibility to the outcome of a single load. A
 * loaded bitmap shows the view, while a failure, a cancel or a null bitmap hides it.
 */
package com.soldador.iwifi.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.soldador.iwifi.entity.WifiItem;

/**
 * Shows a merchant type icon (or, as ThumbLoadingListener, a thumbnail) once its image has loaded;
 * on failure or cancel it stays hidden.
 */
class TagIconLoadingListener implements ImageLoadingListener {
	final ListBaseAdapter<WifiItem> adapter;

	final ImageView imageView;

	TagIconLoadingListener(ListBaseAdapter<WifiItem> adapter, ImageView imageView) {
		this.adapter = adapter;
		this.imageView = imageView;
	}

	/**
	 * Start leaves visibility unchanged, so a view reused from a row that showed its icon stays
	 * visible until this load ends.
	 */
	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		imageView.setVisibility(View.GONE);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// A completed load that delivers no bitmap is handled like a failure.
		imageView.setVisibility(loadedImage != null ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		imageView.setVisibility(View.GONE);
	}
}
