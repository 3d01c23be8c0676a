/*
 * Receives the downloaded drawable on the thread that created this handler and passes it, with its
 * URL, to the callback.
 */
package com.landatro.android.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

class ImageLoadHandler extends Handler {
    final ImageLoader owner;
    final ImageLoader.LoadCallback callback;
    final String url;

	ImageLoadHandler(ImageLoader owner, ImageLoader.LoadCallback callback, String url){
	    this.owner=owner;
		this.callback = callback;
		this.url = url;
	}

	public void handleMessage(Message message) {
		// The drawable comes straight from ImageDownloadThread and may be null.
		callback.onLoaded((Drawable) message.obj, url);
	}
}
