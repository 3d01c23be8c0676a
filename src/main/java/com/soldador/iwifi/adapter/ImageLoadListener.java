/*
 * Image-loader callback that records on the adapter which promotion image last finished loading,
 * and its bitmap. The adapter uses this to reuse the bitmap instead of starting a new load. A
 * cancel or a failure clears the recorded URL.
 */
package com.soldador.iwifi.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class ImageLoadListener  implements ImageLoadingListener {
	final WifiListAdapter2 adapter;
	
	final String imageUrl;
	ImageLoadListener(WifiListAdapter2 adapter,String imageUrl){
		this.adapter = adapter;
		this.imageUrl = imageUrl;
	}
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		adapter.loadedImageUrl = null;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Stores the URL passed at construction rather than imageUri, so it is the same string the
		// adapter compares against.
		adapter.loadedImageUrl = imageUrl;
		adapter.loadedBitmap = loadedImage;
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		adapter.loadedImageUrl = null;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}
	
}
