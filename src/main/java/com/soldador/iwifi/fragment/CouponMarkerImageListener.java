/*
 * Turns a downloaded image into a custom map marker icon. When loading completes, the bitmap and
 * its URL go to the LocationCustomizedIconUtils singleton, which returns a BitmapDescriptor that
 * replaces the marker's icon. Cancelled, failed and started loads are ignored, so the marker keeps
 * whatever icon it had.
 */
package com.soldador.iwifi.fragment;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.Marker;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class CouponMarkerImageListener implements ImageLoadingListener {

    final LocationFragment fragment;
    final String tempImgUrl;
    final Marker marker;

    CouponMarkerImageListener(LocationFragment fragment, String tempImgUrl, Marker marker) {

        this.fragment = fragment;
        this.tempImgUrl = tempImgUrl;
        this.marker = marker;
    }

    public void onLoadingCancelled(String imageUri, View view) {

    }

    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

        // Both sizes stay 0 when iconCoupon is absent; otherwise the new icon takes the coupon
        // icon's width and height.
        int h = 0;
        int w = 0;

        if (fragment.iconCoupon != null) {
            w = fragment.iconCoupon.getWidth();
            h = fragment.iconCoupon.getHeight();
        }

        LocationCustomizedIconUtils obj = LocationCustomizedIconUtils.getInstance();
        BitmapDescriptor bitmapDescriptor = obj.putBitmapDescriptorByUrl(LayoutInflater.from(fragment.getFragmentActivity()),
                this.tempImgUrl, loadedImage, w, h);

        // A null descriptor leaves the current icon in place.
        if (bitmapDescriptor != null) {
            this.marker.setIcon(bitmapDescriptor);
        }
    }

    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    public void onLoadingStarted(String imageUri, View view) {

    }
}
