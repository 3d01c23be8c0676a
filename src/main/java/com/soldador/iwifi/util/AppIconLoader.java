/*
 * Image downloader for Universal Image Loader that, for URIs the base downloader does not handle
 * itself, treats the URI as an installed package name and returns that app's icon as a stream of
 * PNG bytes. The icon comes from PackageManager, is turned into a Bitmap, compressed in memory and
 * wrapped in a stream. A null URI or an unknown package falls through to the base class's
 * handling.
 */
package com.soldador.iwifi.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 应用图标
 * 
 */
public class AppIconLoader extends BaseImageDownloader {

	public AppIconLoader(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Kept for PackageManager access and set in the constructor.
	 */
	private Context context;

	@Override
	protected InputStream getStreamFromOtherSource(final String imageUri, Object extra)
			throws IOException {
		PackageManager pm;
		if (imageUri != null) {
			try {
				pm = context.getPackageManager();
				Drawable d = pm.getApplicationIcon(imageUri);
				if (d != null) {
					// Icons that are not a BitmapDrawable (such as adaptive or vector
					// icons) are drawn onto a new bitmap instead.
					Bitmap bitmap;
					if (d instanceof BitmapDrawable) {
						BitmapDrawable bd = (BitmapDrawable) d;
						bitmap = bd.getBitmap();
					} else {
						// getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without
						// a natural size, so Math.max(1, …) keeps createBitmap from getting a zero
						// or negative size; a 1×1 bitmap results.
						bitmap = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()),
								Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(bitmap);
						d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
						d.draw(canvas);
					}

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// PNG is lossless, so the quality argument 100 is ignored.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

					return new ByteArrayInputStream(baos.toByteArray());
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		// Reached when imageUri is null or the package is not installed.
		return super.getStreamFromOtherSource(imageUri, extra);
	}
}
