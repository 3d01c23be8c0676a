// Stand-in for AMap's com.amap.api.navi.model.AMapNaviLocation: a navigation callback's argument (no navigation runs, so none is made).
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
