/*
 * Fetches one image off the UI thread and stores it in the owning loader's cache under a soft
 * reference. It then posts the image to the handler as message what 0, so it is delivered on the
 * handler's thread.
 */
package com.landatro.android.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

class ImageDownloadThread extends Thread {
    final ImageLoader owner;
   final String url;
   final Handler handler;

	ImageDownloadThread(ImageLoader owner, String url, Handler handler){
	    this.owner=owner;
		this.url = url;
		this.handler = handler;
	}

	public void run() {
		Drawable drawable = ImageLoader.downloadDrawable(url);
		// A failed download is cached as a reference to null, and loadDrawable treats that as a
		// miss and fetches again.
		owner.cache.put(url, new SoftReference<Drawable>(drawable));
		Message message = handler.obtainMessage(0, drawable);
		handler.sendMessage(message);
	}
}
