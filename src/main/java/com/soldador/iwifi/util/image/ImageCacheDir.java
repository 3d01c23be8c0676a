/*
 * Gives callers a fresh JPEG path inside the temp image folder under AppConstants.StoragePaths,
 * and creates the folder on the first call.
 */
package com.soldador.iwifi.util.image;

import com.soldador.iwifi.base.AppConstants;

import java.io.File;

/**
 * Paths for temporary images under the app's temp image directory.
 */
public class ImageCacheDir {

	/** A new, unused file path in the temp image directory, which is created if needed. */
	public static String createImagePath() {
		File dir = new File(AppConstants.StoragePaths.TEMP_DIR, AppConstants.StoragePaths.TEMP_IMG_DIR_NAME);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Both the millisecond clock and nanoTime go into the name, so two calls in the same
		// millisecond still get different names.
		return new File(dir, "img_" + System.currentTimeMillis() + "_" + System.nanoTime() + ".jpg").getAbsolutePath();
	}
}
