/*
 * Receives the result of one cluster's asynchronous merchant thumbnail download. On completion it
 * renders the bitmap at the size of the cluster's coupon icon and stores it in the shared URL
 * cache. If the cluster already has a marker on the map, it also swaps that marker's icon; on
 * failure or cancellation the icon stays as it was.
 */
package com.soldador.iwifi.fragment;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import com.amap.api.maps.model.BitmapDescriptor;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class MarkerIconLoadListener implements ImageLoadingListener{
	final CustomizedMarkerCluster cluster;
	final String tempImgUrl;
	MarkerIconLoadListener(CustomizedMarkerCluster cluster,String tempImgUrl){
		this.cluster = cluster;
		this.tempImgUrl = tempImgUrl;
	}
	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		//缓存到内存
		BitmapDescriptor description = null;
		int iconCouponWidth = 0;
		int iconCouponHeight = 0;
		// If the coupon icon is missing, the sizes stay zero and the cache renders the bitmap at
		// its natural size.
		if (cluster.iconCoupon != null) {
			iconCouponWidth = cluster.iconCoupon.getWidth();
			iconCouponHeight = cluster.iconCoupon.getHeight();
		}
		description = LocationCustomizedIconUtils.getInstance().putBitmapDescriptorByUrl(LayoutInflater.from(cluster.mActivity), 
				tempImgUrl, loadedImage, iconCouponWidth, iconCouponHeight);
		if (description != null) {
			if (cluster.mCurrentMarker != null) {
				cluster.mCurrentMarker.setIcon(description);
			}
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}
	
}
