/*
 * Supports photo handling with two independent helpers: one turns a file's EXIF orientation tag
 * into a rotation angle for scaling or rotating code, and one writes a bitmap to disk as JPEG
 * within a size limit.
 */
package com.soldador.iwifi.util.image;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Reads the EXIF rotation of an image file and saves a bitmap as JPEG.
 */
public class ImageFileUtils {

	/** The EXIF orientation as 0, 90, 180 or 270 degrees; 0 when absent or unreadable. */
	public static int readRotationDegree(String path) {
		try {
			// A missing tag reads as ORIENTATION_NORMAL. Mirrored or transposed orientations fall
			// to the default case and give 0, as does any read error.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Saves the bitmap as JPEG, lowering the quality until the file is at most maxSizeKb
	 * kilobytes (or the quality reaches 10). Returns the path, or null when writing fails.
	 */
	public static String saveBitmap(Bitmap bitmap, String path, int maxSizeKb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Example: maxSizeKb 200 allows 204800 bytes. Quality drops 100, 90, and so on down to 10,
		// so there are at most nine re-encodings, and the result at quality 10 is written even if
		// it is still over the limit.
		while (out.size() > maxSizeKb * 1024 && quality > 10) {
			quality -= 10;
			// Without the reset each pass would add to the previous bytes instead of replacing
			// them.
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		FileOutputStream fos = null;
		try {
			File parent = new File(path).getParentFile();
			// Missing parent folders are created so a path in a new folder can still be written.
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			fos = new FileOutputStream(path);
			out.writeTo(fos);
			return path;
		} catch (Exception e) {
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
