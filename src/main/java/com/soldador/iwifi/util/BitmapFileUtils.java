/*
 * Decodes an image file at full size and turns an out-of-memory failure into a null result.
 */
package com.soldador.iwifi.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Reads a local image file at full size.
 */
public class BitmapFileUtils {

	/** Returns null when the file is missing, unreadable or too large for memory. */
	public static Bitmap decodeFile(String path) {
		try {
			// BitmapFactory.decodeFile itself gives null for a missing or undecodable file.
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
