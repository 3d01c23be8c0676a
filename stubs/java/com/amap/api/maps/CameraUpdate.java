// Stand-in for AMap's com.amap.api.maps.CameraUpdate: a camera move, made by CameraUpdateFactory.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {
	abstract CameraPosition apply(AMap map);
}
