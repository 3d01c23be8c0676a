/*
 * ImageView subclass with the three standard view constructors, so it can be created in code or
 * inflated from XML with or without a default style.
 */
package com.landatro.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import android.os.AsyncTask;

public class RemoteImageView extends ImageView {

	public RemoteImageView(Context context) {
		super(context);
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageUrl(String url) {

	}

	/**
	 * AsyncTask typed to take URL strings, report Integer progress and hand a Bitmap back.
	 */
	class BitmapLoadTask extends AsyncTask<String, Integer, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... urls) {
			return null;
		}

	}
}
