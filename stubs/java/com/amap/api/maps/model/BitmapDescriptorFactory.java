// Stand-in for AMap's com.amap.api.maps.model.BitmapDescriptorFactory: marker images from resources or bitmaps.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDescriptorFactory {
	/** The image of a drawable of the running application. */
	public static BitmapDescriptor fromResource(int resId) {
		try {
			Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			return new BitmapDescriptor(BitmapFactory.decodeResource(app.getResources(), resId));
		} catch (ReflectiveOperationException e) {
			return new BitmapDescriptor(null);
		}
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap);
	}

	/** The default pin; the hue is not drawn. */
	public static BitmapDescriptor defaultMarker(float hue) {
		// A blank transparent image here, where AMap gives its pin picture.
		return new BitmapDescriptor(Bitmap.createBitmap(36, 54, Bitmap.Config.ARGB_8888));
	}
}
