/*
 * Keeps a process-wide cache from image URL to marker icon, shared by every caller because the map
 * is static. putBitmapDescriptorByUrl takes downloaded merchant thumbnails and renders each one
 * into a marker layout. getBitmapDescriptorByUrl reads them back when markers are built, and
 * callers fall back to a default icon on a miss.
 */
package com.soldador.iwifi.fragment;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.soldador.iwifi.R;

import java.util.HashMap;
import java.util.Map;

//使用要求：无需务加载， 一般使用，直接调用
public final class LocationCustomizedIconUtils {
	private static Map<String, BitmapDescriptor> customizedIconDescMap = new HashMap<String, BitmapDescriptor>();
	
	private static LocationCustomizedIconUtils _instance = new LocationCustomizedIconUtils();
	public static LocationCustomizedIconUtils getInstance() {
		if (_instance == null) {
			_instance = new LocationCustomizedIconUtils();
		}
		return _instance;
	}
	
	//根据url获取对应的数据描述
	public BitmapDescriptor getBitmapDescriptorByUrl(String imgUrl) {
		BitmapDescriptor descriptor = null;
		// Returns null for an empty URL or for one not yet cached.
		if (!TextUtils.isEmpty(imgUrl) && customizedIconDescMap.containsKey(imgUrl)) {
			descriptor = customizedIconDescMap.get(imgUrl);
		}
		return descriptor;
	}
	
	//设置url缓存
	public BitmapDescriptor putBitmapDescriptorByUrl(LayoutInflater layoutInflater, String imgUrl, Bitmap loadedImage, int iconWidth, int iconHeight) {
		BitmapDescriptor descriptor = null;
		// Nothing is cached for an empty URL or a null image, and the null result tells the caller
		// to keep its current icon.
		if (TextUtils.isEmpty(imgUrl) || loadedImage == null) {
			return descriptor;
		}
		RelativeLayout markerDetailsView = (RelativeLayout) layoutInflater.inflate(
				R.layout.layout_map_icon_customerized_view, null);
		markerDetailsView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		ImageView imgIconView = (ImageView) markerDetailsView
				.findViewById(R.id.img_icon_lion_commitee);
		imgIconView.setImageBitmap(loadedImage);
		//防止缩放
		if (iconWidth > 0 && iconHeight > 0) {
			// When both sizes are positive, the layout is forced to exactly that size whatever the
			// downloaded bitmap's size. Otherwise it takes its natural size.
			markerDetailsView.measure(View.MeasureSpec.makeMeasureSpec(iconWidth,
					View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
					iconHeight, View.MeasureSpec.EXACTLY));
		} else {
			markerDetailsView.measure(View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED));
		}
		markerDetailsView.layout(0,
				0,
				markerDetailsView.getMeasuredWidth(),
				markerDetailsView.getMeasuredHeight());
		markerDetailsView.buildDrawingCache();
		descriptor = BitmapDescriptorFactory.fromBitmap(markerDetailsView
				.getDrawingCache());
		// A second put for the same URL replaces the earlier descriptor.
		customizedIconDescMap.put(imgUrl, descriptor); // 先保存进行二次缓存
		return descriptor;
	}
	
	public void clearAllBuffer() {
		// After clearing, lookups miss until images are loaded and put again.
		customizedIconDescMap.clear();
	}
}
