/*
 * Loads a Drawable for a URL, answering from a map of soft references when the image is still
 * held, and otherwise starting a background download thread with a handler built from the callback
 * and URL. setImageFromUrl makes a new loader on each call, so that call's cache starts empty. It
 * tags the view with its URL and shows a placeholder until a drawable arrives.
 */
package com.landatro.android.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片加载类。
 */
public class ImageLoader {
	// Download threads write it while the main thread reads it.
	Map<String, SoftReference<Drawable>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	public Drawable loadDrawable(final String imageUrl, final LoadCallback callBack) {
		// A missing key and a soft reference the collector has cleared both fall through to a new
		// download. A cleared entry stays in the map until it is replaced.
		if (cache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = cache.get(imageUrl);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}

		final Handler handler = new ImageLoadHandler(this, callBack, imageUrl);

		new ImageDownloadThread(this, imageUrl, handler).start();

		// Null means the image will arrive later through the callback.
		return null;
	}

	public static Drawable downloadDrawable(String url) {
		InputStream is = null;

		try {
			is = (InputStream) new URL(url).getContent();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Drawable drawable = Drawable.createFromStream(is, "src");
		return drawable;
	}

	public static void setImageFromUrl(ImageView imgView, final String imgUrl, int defaultResId) {

		ImageLoader asyncImageLoader = new ImageLoader();
		imgView.setTag(imgUrl);
		Drawable drawable = asyncImageLoader.loadDrawable(imgUrl, new ImageViewCallback(imgView));

		// A null result means no drawable was held, so the default resource is shown in the
		// meantime.
		if (drawable == null) {
			imgView.setImageResource(defaultResId);
		} else {
			imgView.setImageDrawable(drawable);
		}
	}

	public interface LoadCallback {

		void onLoaded(Drawable drawable, String url);
	}
}
