/*
 * Puts a downloaded drawable into its ImageView only when the view's tag is null or still equals
 * that URL. A late result never replaces a newer request, and a null drawable leaves the current
 * image.
 */
package com.landatro.android.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

final class ImageViewCallback implements ImageLoader.LoadCallback {
    final ImageView imageView;

	ImageViewCallback(ImageView imageView){
		this.imageView = imageView;
	}

	public void onLoaded(Drawable drawable, String imageUrl) {
		Object tag = imageView.getTag();
		if (tag != null && !tag.equals(imageUrl)) {
			return;
		}
		if (drawable != null) {
			imageView.setImageDrawable(drawable);
		}
	}
}
