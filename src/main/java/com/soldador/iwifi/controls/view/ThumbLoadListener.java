/*
 * Tracks the outcome of one merchant logo load for WifiHeaderView by writing the header's
 * loadedThumbPath. loadThumb then skips a path that already loaded and retries one that failed or
 * was cancelled.
 */
package com.soldador.iwifi.controls.view;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class ThumbLoadListener implements ImageLoadingListener {
    final WifiHeaderView header;
    final String thumbPath;

    ThumbLoadListener(WifiHeaderView header, String thumbPath) {
        this.header = header;
        this.thumbPath = thumbPath;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        header.loadedThumbPath = null;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Records the requested path rather than imageUri, because loadThumb compares against the
        // requested path.
        header.loadedThumbPath = thumbPath;
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        header.loadedThumbPath = null;
    }
}
