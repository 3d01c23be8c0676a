/*
 * Shows one merchant's position on an AMap map next to the user's position and draws a driving
 * route between them. The WifiItem and the custom tag-icon list come from intent extras in
 * getSavedDataFromBundle. initComponents then builds the map, reads the last location from the
 * stat service and animates the camera to the merchant. When that animation ends, the merchant
 * marker is selected and a drive route is requested from the application's shared navigation
 * manager; the result comes back through the AMapNaviListener callbacks while the activity is
 * resumed and is drawn as a polyline. aLocation is shared by every step and is refreshed by a
 * location broadcast, and every click handler clears the drawn route before acting.
 */
package com.soldador.iwifi.activity.merchant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorletec.android.lib.utils.CoordinateUtils;
import com.lorletec.android.lib.utils.Logger;
import com.lorletec.android.lib.utils.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.AMapNaviPath;
import com.landatro.android.util.BaseUtil;
import com.landatro.android.util.ViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.soldador.iwifi.R;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.base.LorletecBaseActivity;
import com.soldador.iwifi.entity.WifiItem;
import com.soldador.iwifi.fragment.LocationCustomizedIconUtils;
import com.soldador.iwifi.fragment.LocationFragment;
import com.soldador.iwifi.service.IWifiServiceCallback;
import com.soldador.iwifi.util.CommonUtils;
import com.soldador.iwifi.util.DisplayOptions;
import com.soldador.iwifi.util.ToastUtil;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MerchantLocationActivity extends LorletecBaseActivity implements AMapNaviListener{
    private static final String TAG = MerchantLocationActivity.class.getSimpleName();

    /**
     * Intent extra with a JSON array of string maps; only the "thumb" value of the first element
     * is read, as the merchant's custom marker icon URL.
     */
    public final static String EXTRA_MERCHANT_CUSTOMIZED_ICON_INFO = "extra_merchant_customized_icon_info";

    /**
     * Intent extra with the serialized WifiItem whose latitude and longtitude strings place the
     * merchant marker and whose merchantName becomes the title.
     */
    public final static String EXTRA_MERCHANT_WIFI_ITEM_DETAILED_INFO = "extra_merchant_wifi_item_detailed_info";

    private IWifiServiceCallback mWifiServiceCallback = null;

    private  WifiItem mWifiItem = null;

    private MapView mapView;

    AMap aMap;

    private UiSettings uiSetting;

    private ImageView imgLocation;

    private MyLocationStyle myLocationStyle;

    BitmapDescriptor iconSelected;
    BitmapDescriptor iconCoupon;
    BitmapDescriptor iconDefault;

    private ArrayList<HashMap<String, String>> merchantTagIcons = null;

    /**
     * mPolyline and mPolylineOptions are cleared together by every handler that removes the route,
     * so the next successful route builds fresh options instead of adding points to old ones.
     */
    Polyline mPolyline;
    PolylineOptions mPolylineOptions = null;

    /**
     * Last known user position, first read from the service in initMapView and then replaced by
     * each location broadcast; while it is null no route is requested and the info window gets no
     * navigation click listener.
     */
    Location aLocation = null;

    private  DisplayImageOptions options = null;

    private IntentFilter mFilter = null;
    private CurrentLocationChangedReceiver mLocationChangedReceiver = null;

    /**
     * Looks the service up lazily and caches it; if the lookup returns null it is retried on the
     * next call.
     */
    public IWifiServiceCallback getWifiServiceCallback() {
        if (mWifiServiceCallback == null) {
            mWifiServiceCallback = LorletecApplication.getInstance().getStatService();
        }
        return mWifiServiceCallback;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_merchant_location;
    }

    @Override
    protected String getActivityTitle() {
        // With merchantName "Cafe" the title is "Cafe"; with a null item or an empty name it falls
        // back to the fixed "地图" text.
        return (mWifiItem != null && StringUtils.isNotEmpty(mWifiItem.merchantName)) ? mWifiItem.merchantName : "地图";
    }

    @Override
    protected void initComponents() {
        super.setTitleControlsInfo();

        //加载图标资源
        iconSelected = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_location_selected);
        iconCoupon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_location_coupon);
        iconDefault = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_location);

        // The locate button first removes the route and hides any open popup, then re-runs the
        // camera animation, which re-adds the merchant marker and requests a new route when it
        // finishes.
        imgLocation = (ImageView) findViewById(R.id.img_go_location);
        imgLocation.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (mPolyline != null) {
                    mPolyline.remove();
                    mPolyline = null;
                    mPolylineOptions = null;
                }

                //隐藏弹出框
                if (showInfoWindowMarker != null && showInfoWindowMarker.isInfoWindowShown()) {
                    showInfoWindowMarker.hideInfoWindow();
                }

                animationToLocation(aLocation);
            }
        });


        //加载地图
        initMapView();

        // initMapView must run before this, because it assigns aMap and reads aLocation, and both
        // are used here.
        initLocationInfo();
        registerCurrentLocationChangedReceiver();
    }

    private void initLocationInfo() {
        myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_center_location));//设置定位蓝点的Style
        myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
        aMap. getUiSettings().setMyLocationButtonEnabled(false);
        // Turns on the SDK's own location layer with the style above; its built-in button is
        // hidden because img_go_location does that job.
        aMap.setMyLocationEnabled(true);

        animationToLocation(aLocation);
    }

    /**
     * Picks the merchant marker icon: the coupon icon when hasPromotion is set; otherwise the
     * cached custom icon for the first tag's thumb URL. If that icon is not cached yet, it uses
     * the default icon and loads the image in the background. If there is no valid tag icon, it
     * uses the default.
     */
    private void addMarkerByWifiItem(WifiItem wifiItem, LatLng latLng) {
        boolean bNeedLoadRemoteImg = false;
        String tmpImgUrl = null;
        MarkerOptions markerOptions = null;
        if (wifiItem.hasPromotion) {
            markerOptions = new MarkerOptions().position(latLng).icon(iconCoupon).title("Wifi").draggable(true);
        } else {
            if (LocationFragment.isValidMerchantIconUrl(merchantTagIcons)) {
                tmpImgUrl = merchantTagIcons.get(0).get("thumb");

                BitmapDescriptor bd0 = LocationCustomizedIconUtils.getInstance().getBitmapDescriptorByUrl(tmpImgUrl);
                if (bd0 == null) {
                    markerOptions = new MarkerOptions().position(latLng).icon(iconDefault).title("Wifi").draggable(true);
                    bNeedLoadRemoteImg = true;
                } else {
                    markerOptions = new MarkerOptions().position(latLng).icon(bd0).title("Wifi").draggable(true);
                }
            } else {
                markerOptions = new MarkerOptions().position(latLng).icon(iconDefault).title("Wifi").draggable(true);
            }
        }

        // Keeps the marker so later calls can remove it, and attaches the WifiItem, which is what
        // the click and info-window handlers check to treat it as the merchant.
        currentMerchantMarker = aMap.addMarker(markerOptions);
        currentMerchantMarker.setObject(wifiItem);
        //加载地图图标
        if (bNeedLoadRemoteImg) {
            if (options == null) {
                options = DisplayOptions.getDefaultOptions();
            }
            final String tempImgUrl = tmpImgUrl;
            // When loading finishes, the icon is set on whatever currentMerchantMarker holds at
            // that moment; failed or cancelled loads leave the default icon.
            ImageLoader.getInstance().loadImage(tmpImgUrl, options, new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    // Custom icons are scaled to the coupon icon's size so all merchant markers
                    // match; if iconCoupon were null, 0 by 0 is passed.
                    int width = 0, height = 0;

                    if (iconCoupon != null) {
                        width = iconCoupon.getWidth();
                        height = iconCoupon.getHeight();
                    }

                    BitmapDescriptor bitmapDescriptor = LocationCustomizedIconUtils.getInstance().putBitmapDescriptorByUrl(LayoutInflater.from(MerchantLocationActivity.this), tempImgUrl, loadedImage, width, height);
                    if (bitmapDescriptor != null) {
                        currentMerchantMarker.setIcon(bitmapDescriptor);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }
            });
        }
    }

    //动画效果, 移动到当前位置处
    Marker currentMerchantMarker = null;
    /**
     * Removes the earlier merchant marker and adds a center marker at aLocation, or at a fixed
     * fallback coordinate when the location is null. It re-adds the merchant marker when its
     * coordinates are valid. The camera is then aimed at the merchant, or at the center when there
     * is no valid merchant.
     */
    final void animationToLocation(Location location) {
        if (currentMerchantMarker != null) {
            currentMerchantMarker.remove();
        }
        LatLng center = new LatLng(34.341568, 108.940174);
        if (location != null) {
            center = new LatLng(location.getLatitude(), location.getLongitude());
        }

        Logger.info(TAG, "目前的坐标是:" + center.toString());

        final MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(center).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_center_location));
        markerOptions.title("上海市").snippet("上海：34.341568, 108.940174");
        markerOptions.draggable(false);
        aMap.addMarker(markerOptions);

        CameraPosition.Builder cp = new CameraPosition.Builder();

        // Both coordinate strings are checked with CoordinateUtils before parseDouble, so bad or
        // empty strings fall back to centering on the user.
        if (mWifiItem != null && CoordinateUtils.isValidCoordinate(mWifiItem.latitude) && CoordinateUtils.isValidCoordinate(mWifiItem.longtitude)) {
            LatLng merchantLocation = new LatLng(Double.parseDouble(mWifiItem.latitude), Double.parseDouble(mWifiItem.longtitude));
            addMarkerByWifiItem(mWifiItem, merchantLocation);
            cp.target(merchantLocation);
        } else {
            cp.target(center);
        }

        cp.zoom(15f);

        CameraUpdate cu = CameraUpdateFactory.newCameraPosition(cp.build());
        // Animates for 1000 ms. onFinish runs only if the animation completes; onCancel does
        // nothing, so an interrupted animation leaves the marker unselected and no route
        // requested.
        aMap.animateCamera(cu, 1000, new AMap.CancelableCallback() {
            @Override
            public void onFinish() {
                if (mPolyline != null) {
                    mPolyline.remove();
                    mPolyline = null;
                    mPolylineOptions = null;
                }

                if (currentMerchantMarker != null) {
                    //显示弹出框
                    currentMerchantMarker.showInfoWindow();
                    //重新设置样式
                    currentMerchantMarker.setIcon(iconSelected);

                    // A route is only drawn when aLocation is known; calculateDriveRoute
                    // returns early otherwise.
                    calculateDriveRoute(currentMerchantMarker.getPosition());
                }

            }

            @Override
            public void onCancel() {

            }
        });
    }

    //拿到Activity的Intent，一个初始化操作
    @Override
    protected void getSavedDataFromBundle(Bundle savedInstanceState) {
        // Reads the intent, not savedInstanceState, so the same extras are used after a
        // re-creation.
        mWifiItem = (WifiItem) getIntent().getSerializableExtra(EXTRA_MERCHANT_WIFI_ITEM_DETAILED_INFO);
        String customizedIconInfoJsonStr = getIntent().getStringExtra(EXTRA_MERCHANT_CUSTOMIZED_ICON_INFO);
        if (StringUtils.isNotEmpty(customizedIconInfoJsonStr)) {
            try {
                // Any parse error is swallowed and leaves merchantTagIcons null, which makes the
                // markers use the default icon path.
                merchantTagIcons = JSON.parseObject(customizedIconInfoJsonStr, new TypeReference<ArrayList<HashMap<String, String>>>(){}, new Feature[]{});
            } catch(Exception e) {
            }
        }
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mapView is assigned only in initMapView, reached through initComponents, so that must
        // already have run or this line throws NullPointerException.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
    }

    @Override
    protected void finalizeBeforeDestroy() {
        super.finalizeBeforeDestroy();
            // Pairs with the registration made in initComponents.
            unregisterCurrentLocationChangedReceiver();
    }

    //注册和注销广播接收
    private  void registerCurrentLocationChangedReceiver() {
        if (mFilter == null) {
            mFilter = new IntentFilter();
            // This action string must equal the one checked in
            // CurrentLocationChangedReceiver.onReceive, or updates are ignored.
            mFilter.addAction("soldador.iwifi.current.lcoation");
        }

        if (mLocationChangedReceiver == null) {
            mLocationChangedReceiver = new CurrentLocationChangedReceiver();
        }

        //注册广播接收
        try {
            // From API 33 a receiver for non-system broadcasts must state whether it is exported;
            // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app and the system. Any
            // registration error is swallowed, leaving aLocation fixed at its first value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.registerReceiver(mLocationChangedReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.registerReceiver(mLocationChangedReceiver, mFilter);
            }
        } catch (Exception e) {
        }
    }

    private void unregisterCurrentLocationChangedReceiver() {
        if (mLocationChangedReceiver != null) {
            try {
                // unregisterReceiver throws if the receiver was never registered, such as when
                // registration failed above, so the error is ignored.
                this.unregisterReceiver(mLocationChangedReceiver);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs these lifecycle calls forwarded. The navi listener added next is removed
        // in onPause, so route results reach this activity only while it is in front.
        mapView.onResume();

        //监听路线规划事件
        LorletecApplication.getInstance().getNaviManager().addAMapNaviListener((AMapNaviListener) this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();

        LorletecApplication.getInstance().getNaviManager().removeAMapNaviListener(this);
    }

    private void initMapView() {
        mapView = (MapView) findViewById(R.id.merchant_map_view);
        // aMap and uiSetting come from this MapView and are used by every later map call, so this
        // must run before any of them.
        aMap = mapView.getMap();
        uiSetting = aMap.getUiSettings();
        uiSetting.setZoomControlsEnabled(false);//隐藏放大缩小按钮

        //设置marker点击事件
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                 if (mPolyline != null) {
                     mPolyline.remove();
                     mPolyline = null;
                     mPolylineOptions = null;
                 }

                // Only markers carrying a WifiItem are selected and routed to; the center marker
                // just clears the old route.
                if (marker.getObject() != null && marker.getObject() instanceof WifiItem) {
                    marker.setIcon(iconSelected);
                    if (marker.getObject() != null && marker.getObject() instanceof WifiItem) {
                        calculateDriveRoute(marker.getPosition());
                    }
                }

                // Returning false leaves the map's default marker handling in place, so the info
                // window still opens.
                return false;
            }
        });


        //显示弹出框配置。地图将调用显示弹出框
        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Records the marker whose window is opening so that map clicks and the locate
                // button can close it later.
                showInfoWindowMarker = marker;
                // Markers without a WifiItem, such as the center marker, get the map's default
                // window.
                if (!(marker.getObject() instanceof WifiItem)) {
                    return null;
                }
                return getWifiMapView(marker, (WifiItem) marker.getObject(), aMap);

            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });


        //关闭弹出框
        aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Tapping the popup closes it, removes the route and puts back the marker's
                // unselected icon using the same rules as setMarkerIcon.
                marker.hideInfoWindow();

                if (mPolyline != null) {
                    mPolyline.remove();
                    mPolyline = null;
                    mPolylineOptions = null;
                }

                WifiItem wifiItem = (WifiItem) marker.getObject();
                if (wifiItem != null) {
                    setMarkerIcon(wifiItem, marker);
                } else  {
                    marker.setIcon(iconDefault);
                }
            }
        });


        //点击地图, 隐藏弹出框
        aMap.setOnMapClickListener(new AMap.OnMapClickListener(){
            @Override
            public void onMapClick(LatLng latLng) {
                if (mPolyline != null) {
                    mPolyline.remove();
                    mPolyline = null;
                    mPolylineOptions = null;
                }
                // Only acts if the last popup is still open; its marker loses the selected icon
                // and goes back to its normal one.
                if (showInfoWindowMarker != null && showInfoWindowMarker.isInfoWindowShown()) {
                    showInfoWindowMarker.hideInfoWindow();
                    WifiItem wifiItem = (WifiItem)showInfoWindowMarker.getObject();
                    if (wifiItem != null) {
                        setMarkerIcon(wifiItem, showInfoWindowMarker);
                    } else {
                        showInfoWindowMarker.setIcon(iconDefault);
                    }
                }
            }
        });

        //得到当前位置
        try {
            // Any exception from the service is swallowed and leaves aLocation null, so the screen
            // still opens centered on the fallback or the merchant.
            aLocation = this.getWifiServiceCallback().getLocation();
            if (aLocation != null) {
                Logger.info(TAG, "定位到得坐标是:" + aLocation.getLatitude() + "," + aLocation.getLongitude());
            } else {
                Logger.info(TAG, "没有得到任何的坐标");
            }
        } catch (Exception e) {

        }
    }

    Marker showInfoWindowMarker;
    /**
     * Restores a marker's unselected icon with the same priority as addMarkerByWifiItem: coupon,
     * then cached custom icon, then default. An uncached custom icon starts on the default and is
     * swapped in when the image arrives. The marker is final, so the async callback updates this
     * exact marker.
     */
    final void setMarkerIcon(WifiItem wifiItem, final Marker marker) {
        boolean bNeedLoadRemoteImg = false;
        String tmpImgUrl = null;
        if (wifiItem.hasPromotion) {
            marker.setIcon(iconCoupon);
        } else {
            if (LocationFragment.isValidMerchantIconUrl(merchantTagIcons)) {
                tmpImgUrl = merchantTagIcons.get(0).get("thumb");
                BitmapDescriptor bd0 = LocationCustomizedIconUtils.getInstance().getBitmapDescriptorByUrl(tmpImgUrl);
                if (bd0 == null) {
                    marker.setIcon(iconDefault);
                    bNeedLoadRemoteImg = true;
                } else {
                    marker.setIcon(bd0);
                }
            } else {
                marker.setIcon(iconDefault);
            }
        }

        //加载地图图标
        if (bNeedLoadRemoteImg) {
            if (options == null) {
                options = DisplayOptions.getDefaultOptions();
            }

            final String tempImgUrl = tmpImgUrl;
            ImageLoader.getInstance().loadImage(tmpImgUrl, options, new ImageLoadingListener(){
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    int width = 0, height = 0;

                    if (iconCoupon != null) {
                        width = iconCoupon.getWidth();
                        height = iconCoupon.getHeight();
                    }

                    BitmapDescriptor bitmapDescriptor = LocationCustomizedIconUtils.getInstance().putBitmapDescriptorByUrl(LayoutInflater.from(MerchantLocationActivity.this), tempImgUrl, loadedImage, width, height);
                    if (bitmapDescriptor != null) {
                        marker.setIcon(bitmapDescriptor);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }
            });
        }
    }

    /**
     * Navigation button handler for the info window: closes the popup, restores the icon and
     * clears the route, then launches driving directions in the external map client whose package
     * is checked, or shows a toast asking to install it.
     */
    private class OpenBaiduClientForNavigationListener implements View.OnClickListener{

        private Marker currentMarker = null;

        private double currentLatitude;
        private double currentLongitude;

        /**
         * Arguments come in longitude, latitude order, unlike the field order, and must match the
         * call in getWifiMapView.
         */
        public OpenBaiduClientForNavigationListener(Marker marker, double currentLongitude, double currentLatitude) {
            this.currentMarker = marker;
            this.currentLatitude = currentLatitude;
            this.currentLongitude = currentLongitude;
        }

        @Override
        public void onClick(View v) {
            currentMarker.hideInfoWindow();
            if (mPolyline != null) {
                mPolyline.remove();
                mPolyline = null;
                mPolylineOptions = null;
            }

            WifiItem wifiItem = (WifiItem) currentMarker.getObject();
            if (wifiItem != null) {
                setMarkerIcon(wifiItem, currentMarker);
            } else {
                currentMarker.setIcon(iconDefault);
            }

            //导航
            if (CommonUtils.isPackageUsable(MerchantLocationActivity.this, "com.baidu.BaiduMap")) {
                try {
                    // Start and destination are converted from AMap coordinates with
                    // CoordinateUtils.toBaiduCoordinate before being put in the URI.
                    double[] currentBaiduGeo = CoordinateUtils.toBaiduCoordinate(currentLongitude, currentLatitude);
                    double[] destBaiduGeo = CoordinateUtils.toBaiduCoordinate(currentMarker.getPosition().longitude, currentMarker.getPosition().latitude);
                    // The string puts element 1 before element 0, because the URI expects latitude
                    // first after "latlng:".
                    String baiduMapCurrentLatLng = currentBaiduGeo[1] + "," + currentBaiduGeo[0];
                    String baiduMapDestLatLng = destBaiduGeo[1] + "," + destBaiduGeo[0];
                    Intent intent = Intent.getIntent("intent://map/direction?origin=latlng:"+baiduMapCurrentLatLng+"|name=当前位置&destination=latlng:"+baiduMapDestLatLng+"|name=目的地&mode=driving&referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                    // A malformed URI is swallowed, and the "installed" log line below runs
                    // whether or not the activity was started.
                    startActivity(intent);
                } catch (URISyntaxException e) {
                }
                Logger.info(TAG, "已经安装百度地图");
            } else {
                Logger.info(TAG, "没有安装百度地图");
                ToastUtil.showToastText(MerchantLocationActivity.this, "请下载并且安装百度地图客户端或将版本更新到最新!");
            }
        }
    }

    public View getWifiMapView(final Marker marker, WifiItem wifiItem, AMap aMap) {
        View view = LayoutInflater.from(this).inflate(R.layout.view_marker_pop, null);
        View popView = view.findViewById(R.id.marker_pop);
        // The popup is 88% of screen width; a 1080 px screen gives (int)(1080 * 0.88) = 950 px.
        popView.setLayoutParams(new FrameLayout.LayoutParams((int) (CommonUtils.getScreenWidth(this) * 0.88F), FrameLayout.LayoutParams.WRAP_CONTENT));
        //set the content of views
        BaseUtil.setText(view, R.id.txt_merchant_name, wifiItem.merchantName);
        // The distance field is always blanked.
        BaseUtil.setText(view, R.id.txt_distance, "");
        BaseUtil.setText(view, R.id.txt_address, wifiItem.merchantAddress);
        //按钮的操作
        if (aLocation != null) {
            ViewUtil.setOnClickListener(view, R.id.img_nav, new OpenBaiduClientForNavigationListener(marker, aLocation.getLongitude(), aLocation.getLatitude()));
        }

        // Reattaches the item so the marker still carries it after the popup is built.
        marker.setObject(wifiItem);
        return view;
    }

    @Override
    public void onCalculateRouteSuccess() {
        // Results come from the shared navigation manager, so this draws whatever path it last
        // calculated.
        AMapNaviPath naviRoute = LorletecApplication.getInstance().getNaviManager().getNaviPath();
        if (naviRoute != null) {
            // The options are null after any clear, so a fresh set is created; if the route was
            // not cleared since the last success, the new points are added after the old ones.
            if (mPolylineOptions == null) {
                mPolylineOptions = new PolylineOptions();
            }

            List<NaviLatLng> drivingPaths = new ArrayList<NaviLatLng>();
            //初始化路线
            drivingPaths = naviRoute.getCoordList();
            // Converts each NaviLatLng in path order into a map LatLng for the polyline.
            for (NaviLatLng naviLatLng : drivingPaths) {
                mPolylineOptions.add(new LatLng(naviLatLng.getLatitude(), naviLatLng.getLongitude()));
            }

            mPolylineOptions.width(20f).
                    color(Color.argb(255, 0, 0, 255)).geodesic(true);

            // The returned Polyline is kept so the clear handlers can remove it.
            mPolyline = aMap.addPolyline(mPolylineOptions);
        }
    }

    /**
     * Sends a single start and end point to the shared navigation manager with the default driving
     * strategy. The route arrives asynchronously in onCalculateRouteSuccess, and only while this
     * activity is listening between onResume and onPause.
     */
    final void  calculateDriveRoute(LatLng destinationLatlng) {
        // 方式 起点 终点
        ArrayList<NaviLatLng> startPoints = new ArrayList<NaviLatLng>();
        ArrayList<NaviLatLng> endPoints = new ArrayList<NaviLatLng>();

        // Start is the last known location. aLocation is null until the service or a broadcast
        // gives one, and no route is calculated then.
        if (aLocation == null) {
            return;
        }
        startPoints.add(new NaviLatLng(aLocation.getLatitude(), aLocation.getLongitude()));
        endPoints.add(new NaviLatLng(destinationLatlng.latitude, destinationLatlng.longitude));

        // A false return means the request was refused; that case shows a toast, while failures
        // reported later come through onCalculateRouteFailure.
        if (!LorletecApplication.getInstance().getNaviManager().calculateDriveRoute(startPoints, endPoints, null, AMapNavi.DrivingDefault)) {
            ToastUtil.showToastText(this, "路线计算失败,检查参数情况");
        }
    }


    @Override
    public void onInitNaviFailure() {
    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onGetNavigationText(int i, String s) {

    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onArriveDestination() {

    }

    /**
     * Route failures reported after a request was accepted are ignored: no toast is shown and no
     * line is drawn.
     */
    @Override
    public void onCalculateRouteFailure(int i) {

    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {

    }

    @Override
    @Deprecated
    public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {

    }


    /**
     * Updates only the shared aLocation; nothing is redrawn, and the new value is used by the next
     * camera animation, route request or popup.
     */
    private class CurrentLocationChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("soldador.iwifi.current.lcoation".equals(intent.getAction())) {
                Logger.info("location", "得到坐标的更新");
                // A broadcast without the extra sets aLocation to null, which disables routing
                // until the next update.
                Location currentLocation = intent.getParcelableExtra("soldador_iwifi_current_location_info");
                MerchantLocationActivity.this.aLocation = currentLocation;
            }
        }
    }
}
