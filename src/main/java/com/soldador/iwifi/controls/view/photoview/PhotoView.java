/*
 * ImageView that scales its picture to fit, centred, and routes taps to a listener through a
 * PhotoViewController created together with it.
 */
package com.soldador.iwifi.controls.view.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for the product picture viewer; taps go through its PhotoViewController.
 */
public class PhotoView extends ImageView {

	private final PhotoViewController controller;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		// The controller installs itself as this view's click listener, so a later
		// setOnClickListener on the view would replace it.
		controller = new PhotoViewController(this);
	}

	public void setPictureClickListener(PhotoViewController.OnPhotoClickListener listener) {
		controller.setOnPhotoClickListener(listener);
	}
}
