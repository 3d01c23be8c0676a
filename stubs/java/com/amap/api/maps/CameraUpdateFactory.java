// Stand-in for AMap's com.amap.api.maps.CameraUpdateFactory: camera moves to a position or to fit bounds.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {
	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(AMap map) {
				return position;
			}
		};
	}

	/** Centres the bounds and takes the largest zoom (to 20) at which they fit the view less the padding. */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(AMap map) {
				LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
						(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
				int w = map.view.getWidth() - 2 * padding, h = map.view.getHeight() - 2 * padding;
				float zoom = map.camera.zoom;
				if (w > 0 && h > 0) {
					for (zoom = 20; zoom > 3; zoom -= 0.5f) {
						Projection p = new Projection(new CameraPosition(center, zoom), w, h);
						android.graphics.Point sw = p.toScreenLocation(bounds.southwest), ne = p.toScreenLocation(bounds.northeast);
						if (sw.x >= 0 && sw.y <= h && ne.x <= w && ne.y >= 0) {
							break;
						}
					}
				}
				return new CameraPosition(center, zoom);
			}
		};
	}
}
