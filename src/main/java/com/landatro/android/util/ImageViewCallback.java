package com.landatro.android.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

final class ImageViewCallback implements ImageLoader.LoadCallback {
    final ImageView imageView;

	ImageViewCallback(ImageView imageView){
		this.imageView = imageView;
	}

	public void onLoaded(Drawable drawable, String imageUrl) {
		if (drawable != null) {
			imageView.setImageDrawable(drawable);
		}
	}
}
