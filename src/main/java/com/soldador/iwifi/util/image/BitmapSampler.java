/*
 * Keeps large images out of memory in two steps: decodeSampledBitmap reads only the file's bounds,
 * picks a power-of-two sample size and then decodes at that size, and calculateScale gives the
 * finer float factor for the size still left, with the image's rotation taken into account. The
 * two methods share no state, so a caller can use either one alone.
 */
package com.soldador.iwifi.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file at a reduced size and works out the scale that fits it to a requested
 * size.
 */
public class BitmapSampler {

	/**
	 * Decodes with the largest power-of-two sample size that keeps the image at least reqWidth by
	 * reqHeight (or, when keepRatio is false, at least one of them); null on failure.
	 */
	public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight, Bitmap.Config config, boolean keepRatio) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only pass fills outWidth and outHeight without allocating pixels. If the
			// file cannot be read they stay at or below 0, and the sample size stays 1.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sampleSize = 1;
			if (reqWidth > 0 && reqHeight > 0 && options.outWidth > 0 && options.outHeight > 0) {
				// Example: a 4000x3000 image with a 1000x1000 request. With keepRatio, size 4
				// would give a height of 750, below 1000, so the loop stops at 2. Without
				// keepRatio, size 4 still leaves a width of 1000, so the result is 4, and size 8
				// stops the loop.
				while (keepRatio
						? (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight)
						: (options.outWidth / (sampleSize * 2) >= reqWidth || options.outHeight / (sampleSize * 2) >= reqHeight)) {
					sampleSize *= 2;
				}
			}
			// This must be reset, or the second decode would return bounds only and no bitmap.
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			options.inPreferredConfig = config;
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * The factor that brings a width x height image (rotated by degree) within reqWidth x
	 * reqHeight: the smaller of the two ratios when keepRatio, else the larger. Below 1 means
	 * shrink; 1 when no size is requested.
	 */
	public static float calculateScale(int width, int height, int reqWidth, int reqHeight, int degree, boolean keepRatio) {
		// At 90 or 270 degrees the image shows sideways, so its width and height are swapped
		// before the ratios are taken.
		if (degree == 90 || degree == 270) {
			int tmp = width;
			width = height;
			height = tmp;
		}
		if (reqWidth <= 0 || reqHeight <= 0 || width <= 0 || height <= 0) {
			return 1.0F;
		}
		float scaleWidth = (float) reqWidth / width;
		float scaleHeight = (float) reqHeight / height;
		// Example: 2000x1000 into 500x500 gives ratios 0.25 and 0.5. keepRatio takes 0.25 so the
		// whole image fits; otherwise 0.5 fills the box and lets the long side overflow.
		return keepRatio ? Math.min(scaleWidth, scaleHeight) : Math.max(scaleWidth, scaleHeight);
	}
}
