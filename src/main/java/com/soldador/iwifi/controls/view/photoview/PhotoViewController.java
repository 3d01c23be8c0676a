/*
 * Bridges a view's click events to an OnPhotoClickListener that can be set or swapped at any time.
 */
package com.soldador.iwifi.controls.view.photoview;

import android.view.View;
import android.widget.ImageView;

/**
 * Handles the touches of a PhotoView; a tap on the picture is reported to its
 * OnPhotoClickListener.
 */
public class PhotoViewController implements View.OnClickListener {

	public interface OnPhotoClickListener {
		void click(View view);
	}

	private OnPhotoClickListener photoClickListener;

	public PhotoViewController(ImageView imageView) {
		// Registered at construction, so clicks reach onClick even before any photo listener has
		// been set.
		imageView.setOnClickListener(this);
	}

	public void setOnPhotoClickListener(OnPhotoClickListener listener) {
		this.photoClickListener = listener;
	}

	@Override
	public void onClick(View view) {
		// With no listener set, or after it is set to null, taps are ignored.
		if (photoClickListener != null) {
			photoClickListener.click(view);
		}
	}
}
