/*
 * Shows merchants near the user both as a list and as markers on an AMap map, and lets the user
 * filter them by category and by coupon. Positions come from the app's service at start-up and
 * then from a location broadcast. Each position is reverse-geocoded to a city name, which is
 * matched against the server's city list; loadData then requests the stores for that city and
 * position. GetNearbyMerchantInfo measures, sorts and filters the response into wifiItemList and a
 * parallel markerOptionsList, updates the list adapter, and redraws the map through
 * animationToLocation and addAllMarker. Above MARKER_CLUSTER_MIN_POINT items, per-item markers
 * give way to screen-space clusters rebuilt after camera moves through timeHandler, with
 * aLocation, mCurrentCityInfo, cityInfoEntity and the loadingData and bGettingCityInfo flags
 * shared across all these callbacks.
 */
package com.soldador.iwifi.fragment;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorletec.android.lib.utils.CoordinateUtils;
import com.lorletec.android.lib.utils.Logger;
import com.lorletec.android.lib.utils.NetworkUtils;
import com.lorletec.android.lib.utils.StringUtils;
import com.lorletec.android.lib.utils.VersionUtils;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.landatro.android.util.BaseUtil;
import com.landatro.android.util.ViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.soldador.iwifi.R;
import com.soldador.iwifi.adapter.MerchantTypeAdapter;
import com.soldador.iwifi.adapter.WifiListAdapter;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.base.LorletecBaseFragment;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.data.ApiClient;
import com.soldador.iwifi.entity.CityInfoEntity;
import com.soldador.iwifi.entity.MerchantTypeEntity;
import com.soldador.iwifi.entity.WifiItem;
import com.soldador.iwifi.network.callback.BaseCallback;
import com.soldador.iwifi.service.IWifiServiceCallback;
import com.soldador.iwifi.util.ActivityNavigator;
import com.soldador.iwifi.util.CommonUtils;
import com.soldador.iwifi.util.DisplayOptions;
import com.soldador.iwifi.util.ToastUtil;

import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As LocationSource the fragment feeds the map's my-location layer through mListener. As
 * AMapNaviListener it reacts only to a successful route calculation, by drawing the path. The
 * camera and map-loaded listeners drive marker redraws, and list item clicks open merchant
 * details.
 */
public class LocationFragment extends LorletecBaseFragment implements AdapterView.OnItemClickListener, AMap.OnCameraChangeListener,AMap.OnMapLoadedListener,LocationSource,AMapNaviListener {

    /**
     * These two values name the popup kind in initPopupWindowView and are also the message what
     * codes timeHandler receives when the user picks an entry. They must stay distinct from each
     * other and from 0, which requests a cluster redraw.
     */
    public static final int FILTER_TYPE_CATEGORIES = 10;
    public static final int FILTER_TYPE_WITH_COUPON = 20;

	private static final String TAG = LocationFragment.class.getSimpleName();

    private UiSettings uiSetting;
    AMap aMap;
    /**
     * Decided per response: true when the full result holds more than MARKER_CLUSTER_MIN_POINT
     * items. While true, addAllMarker adds no per-item markers and camera moves redraw the map as
     * clusters. While false, each item gets its own marker plus a centre marker.
     */
    private boolean bOpenMarkerCluster = true;
    private MapView mapView;
    /**
     * Route overlay built in onCalculateRouteSuccess. The navigation click removes the polyline
     * and nulls both fields, so the next route starts from empty options.
     */
    PolylineOptions mPolylineOptions = null;
    Polyline mPolyline;

	/**
	 * Created once in initComponents. iconSelected marks the marker whose info window is open,
	 * iconCoupon marks items with hasPromotion, and iconDefault marks everything else, including
	 * any marker whose own icon is still loading.
	 */
	BitmapDescriptor iconSelected;
    BitmapDescriptor iconCoupon;
    BitmapDescriptor iconDefault;
    /**
     * Pixel size of the whole display, filled by getScreenWidthAndHeight. Cluster passes treat a
     * projected point as visible when it lies within 0..width by 0..height, so the test uses the
     * display's bounds, not the map view's.
     */
    private int width;
    private int height;

    /**
     * The single marker currently showing its info window with iconSelected. A click on another
     * marker, or a click on the map, hides its window and restores its resting icon through
     * setMarkerIcon before the field moves on or is cleared.
     */
    Marker showInfoWindowMarker;
    /**
     * Fetched lazily by getWifiServiceCallback and kept once it is non-null.
     */
    private IWifiServiceCallback mWifiServiceCallback;

    /**
     * Reads the default display's metrics from the host activity, so the fragment must be
     * attached. initComponents calls it before any cluster pass can run.
     */
    private void getScreenWidthAndHeight() {
        DisplayMetrics metrics = new DisplayMetrics();

        getFragmentActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

	private WifiListAdapter nearbyAdapter;

	private ListView lstNearby;
	private FrameLayout wifiListContainer;
	/**
	 * The filtered items shown in the list, in distance order. It is reassigned on every filter
	 * pass and pushed to the adapter with setItems. As a result, list positions in onItemClick and
	 * indexes into markerOptionsList refer to the same items.
	 */
	List<WifiItem> wifiItemList =  new ArrayList<WifiItem>();
    /**
     * Items whose markers fell on screen in the last worker cluster pass, in the same order as
     * markerOptionsListInView.
     */
    List<WifiItem> wifiItemListInView =  new ArrayList<WifiItem>();

	/**
	 * Every item of the last non-empty response, sorted by distance. Filter changes re-filter this
	 * list without a new request, and an empty response clears it.
	 */
	private List<WifiItem> mAllWifiItemList = new ArrayList<WifiItem>();

	/**
	 * Set after a store request is sent and cleared in each of GetNearbyMerchantInfo's three
	 * outcomes. While it is true, loadData shows a toast and sends nothing.
	 */
	private boolean loadingData = false;
	private DisplayImageOptions options = null;

    private View emptyPromptView = null;
    private View leftLayout = null;


	@Override
	protected int getFragmentLayoutId() {
		return R.layout.fragment_location;
	}

    /**
     * Both are built on first registration and reused afterwards. The filter listens for
     * connectivity changes and for the app's location broadcast, whose action string must match
     * the one compared in onReceive.
     */
    private IntentFilter mFilter = null;
    private NetworkConnectionStatusReceiver mConnectionReceiver = null;

    /**
     * Registers against the host activity, and onDestroy unregisters it. Any failure to register
     * is swallowed, which leaves the fragment without network and location updates.
     */
    private void registerNetworkConnection() {
        if (mFilter == null) {
            mFilter = new IntentFilter();
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mFilter.addAction("soldador.iwifi.current.lcoation");

        }
        if (mConnectionReceiver == null) {
            mConnectionReceiver = new NetworkConnectionStatusReceiver();
        }
        try {
            // From API 33 the receiver is registered as not exported, so other apps cannot deliver
            // to it. Older versions have no such flag and use the two-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getFragmentActivity().registerReceiver(mConnectionReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
            }
            else {
                getFragmentActivity().registerReceiver(mConnectionReceiver, mFilter);
            }
        } catch (Exception e) {

        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver was never registered,
     * for instance if registration failed. The catch covers that case and any other error.
     */
    private void unregisterNetworkConnection() {
        if (mConnectionReceiver != null) {
            try {
                getFragmentActivity().unregisterReceiver(mConnectionReceiver);
            } catch (Exception e) {

            }
        }
    }

    private boolean isFirst = true;

    /**
     * Handles the two actions in mFilter. A connectivity change only switches views through
     * displayProperView and does not reload data. A location update is forwarded to the map, may
     * trigger a new city lookup, and always becomes the new aLocation.
     */
    private class NetworkConnectionStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                Logger.debug(TAG, "连接状态发生改变");
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                // getActiveNetworkInfo returns null when no network is active. That case is
                // handled the same as a network that is present but not connected.
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                    Logger.debug(TAG, "网络已经连接");
                    displayProperView(NETWORK_CONNECTED);
                }
                else {
                    Logger.debug(TAG, "网络断开");
                    displayProperView(NO_NETWORK);

                }
            }
            else if ("soldador.iwifi.current.lcoation".equals(intent.getAction())) {

                Logger.debug("location", "得到坐标的更新");
                // An update without the Location extra is dropped before anything changes, so
                // aLocation keeps its previous value.
                Location position = intent.getParcelableExtra("soldador_iwifi_current_location_info");
                if (position == null) {
                    return;
                }
                if (mListener != null) {
                    mListener.onLocationChanged(position);
                }
                // Look the city up again only when the position moved noticeably
                if (aLocation == null) {
                    getCityInfoByLatLng(position);

                }
                else {
                    // The 0.1 degree threshold is measured against the previous broadcast, not the
                    // last lookup, because aLocation is replaced below on every update. Moving
                    // from 30.00 to 30.15 triggers a lookup, but moving 30.00, 30.08, 30.16 in
                    // steps of 0.08 never does. A lookup already in flight also makes
                    // getCityInfoByLatLng drop the request.
                    if ((Math.abs(aLocation.getLatitude() - position.getLatitude()) > 0.1) ||
                        Math.abs(aLocation.getLongitude() - position.getLongitude()) > 0.1
                            ) {
                        getCityInfoByLatLng(position);
                    }
                }
                aLocation = position;
            }
        }
    }
    
    /**
     * Last known position, taken from the service in initMapView or from the location broadcast.
     * While it is null, loadData sends nothing and addAllMarker centres on a fixed default.
     */
    Location aLocation = null;

    /**
     * Takes a CityInfoEntity from the "result_item" extra of any returned intent; requestCode and
     * resultCode are not checked. Only a different cityId counts as a change. A change is
     * persisted, so onHiddenChanged and later initComponents calls see it, and it triggers a
     * reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }

        CityInfoEntity selectedCity = (CityInfoEntity) data.getSerializableExtra("result_item");
        if (selectedCity == null) {
            return;
        }

        boolean bCityChanged = false;
        if (mCurrentCityInfo == null || !selectedCity.cityId.equals(mCurrentCityInfo.cityId)) {
            mCurrentCityInfo = selectedCity;
            bCityChanged = true;
        }

        if (bCityChanged) {
            UserPrefs.setSelectedCity(mCurrentCityInfo);
            loadData();
        }
    }

    /**
     * When the fragment becomes visible again, the city stored in UserPrefs wins over the one held
     * here if their ids differ. The title then follows it and the stores are reloaded for it.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            CityInfoEntity selectedCity = UserPrefs.getSelectedCity();
            if (selectedCity != null
                    && (mCurrentCityInfo == null || !mCurrentCityInfo.cityId.equals(selectedCity.cityId))) {
                mCurrentCityInfo = selectedCity;
                txtNewTitle.setText(mCurrentCityInfo.cityName);
                loadData();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
    protected void initComponents(View rootView) {
		super.initComponents(rootView);

        setTitleControlsInfo(rootView);

        getScreenWidthAndHeight();

        initMerchantCategoriesInfo(rootView);

        mCurrentCityInfo = UserPrefs.getSelectedCity();
        if (mCurrentCityInfo != null) {
            txtNewTitle.setText(mCurrentCityInfo.cityName);
        }
        // Records whether the city came from UserPrefs. If it did, the geocode and city-list
        // handlers only fill cityInfoEntity and leave loading to other triggers. If it did not,
        // the first matched city both becomes current and starts loadData.
        bLocalSavedCityInfo = (mCurrentCityInfo != null) ? true : false;

        lstNearby = (ListView) rootView.findViewById(R.id.lst_nearby);

        wifiListContainer = (FrameLayout) rootView.findViewById(R.id.wifi_list_container);
        // Switches off the overscroll effect on the list on devices where the mode exists.
        if  (VersionUtils.hasGingerbread()) {
    	    lstNearby.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        emptyPromptView = rootView.findViewById(R.id.empty_view);
        // The empty prompt doubles as a retry button. It first switches to the connected views,
        // then asks loadData to fetch again, which does nothing while no location or city is
        // known.
        emptyPromptView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                displayProperView(NETWORK_CONNECTED);
                loadData();

			}
		});
        
        imgLocation = (ImageView) rootView.findViewById(R.id.img_go_location);

        wifiItemList = new ArrayList<WifiItem>();
        markerList = new ArrayList<Marker>();
        nearbyAdapter = new WifiListAdapter(getFragmentActivity(), wifiItemList);

        // imgLocation is shown only in map mode, so this click switches back to the list. Markers
        // are then redrawn around aLocation when the filtered list is non-empty.
        ViewUtil.setOnClickListener(rootView, R.id.img_go_location, new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			toggle();
    			
    			if (wifiItemList.size() > 0) {
    				animationToLocation(aLocation, true);
    			}
    		}

    	});
        
        // The fragment starts in list mode, matching the tag 0 that setTitleControlsInfo put on
        // imgLeft; toggle treats any tag other than 1 as list mode.
        lstNearby.setVisibility(View.VISIBLE);
        wifiListContainer.setVisibility(View.VISIBLE);
        imgLocation.setVisibility(View.GONE);
        lstNearby.setAdapter(nearbyAdapter);
        lstNearby.setOnItemClickListener(this);

        // The empty view is added to the list's parent because setEmptyView only switches
        // visibility, and a view outside the hierarchy would never be drawn. Its text is the
        // message for a category with no merchants.
        emptyView = LayoutInflater.from(getFragmentActivity()).inflate(R.layout.layout_empty_view_with_one_text, null);
        TextView txtInfo = (TextView) emptyView.findViewById(R.id.txt_empty_info);
        txtInfo.setText("亲，您所选择的分类暂无商户信息噢!");

        LinearLayout.LayoutParams rel_btn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(rel_btn);
        ViewGroup listNearbyParent = (ViewGroup) lstNearby.getParent();
        listNearbyParent.addView(emptyView);
        lstNearby.setEmptyView(emptyView);

        // Descriptors are built once and shared by every marker; the logged size is that of the
        // selected icon.
        iconSelected = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_location_selected);

        Logger.debug("dimens", "width=" + iconSelected.getWidth() + ",height=" + iconSelected.getHeight());
        iconCoupon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_location_coupon);
        iconDefault = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_location);

    	initMapView(rootView);
    	
        initLocationInfo();

        registerNetworkConnection();

        // NETWORK_LOADING is neither 0 nor 1, so displayProperView decides from the live network
        // state instead of from an event.
        displayProperView(NETWORK_LOADING);
    }

    /**
     * Status codes for displayProperView. Only NO_NETWORK and NETWORK_CONNECTED are handled
     * directly; every other value, including NETWORK_LOADING, falls through to a live network
     * check.
     */
    private static final int NO_NETWORK = 0;
    private static final int NETWORK_CONNECTED = 1;
    private static final int NETWORK_LOADING = 3;

    /**
     * Without a network, the retry prompt covers the screen and the list/map switch is hidden.
     * With a network, the prompt hides and imgLocation comes back only if lastImageLocationStatus
     * says the map was showing. A reconnect therefore restores the controls of the previous mode.
     */
    private void displayProperView(int nStatusCode) {
        if (nStatusCode == NO_NETWORK) {
            emptyPromptView.setVisibility(View.VISIBLE);
            leftLayout.setVisibility(View.INVISIBLE);
            imgLocation.setVisibility(View.GONE);
        }
        else if (nStatusCode == NETWORK_CONNECTED) {
            emptyPromptView.setVisibility(View.GONE);
            leftLayout.setVisibility(View.VISIBLE);
            if (lastImageLocationStatus) {
                imgLocation.setVisibility(View.VISIBLE);
            }
            else {
                imgLocation.setVisibility(View.GONE);
            }
        }
        else {
            // Any other status is decided by the current network state
            if (!NetworkUtils.isNetworkAvailable(getFragmentActivity())) {
                Logger.debug(TAG, "网络不通");
                emptyPromptView.setVisibility(View.VISIBLE);
                leftLayout.setVisibility(View.INVISIBLE);
                imgLocation.setVisibility(View.GONE);
            }
            else {
                emptyPromptView.setVisibility(View.GONE);
                leftLayout.setVisibility(View.VISIBLE);
                if (lastImageLocationStatus) {
                    imgLocation.setVisibility(View.VISIBLE);
                }
                else {
                    imgLocation.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes wifiItemList directly, which holds because the adapter received this
        // same list in the last setItems call. Entries without a merchantId are ignored rather
        // than opened.
        WifiItem itemEntity = wifiItemList.get(position);
        if (null == itemEntity || !StringUtils.isNotEmpty(itemEntity.merchantId)) {
            return;
        }

        ActivityNavigator.openMerchantDetail(getFragmentActivity(), itemEntity);
    }


    /**
     * Re-centres on the marker at the current zoom over 300 ms, then opens its info window.
     * Clearing bHandleCameraChanged after the move keeps later camera-finish events from posting
     * the cluster redraw, which would clear the map together with the open window. A cancelled
     * animation leaves the flag set and the window closed.
     */
    final void movePositionAndDisplayInfoWindow(LatLng location, final Marker marker) {
        CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();
        cameraPositionBuilder.target(location);
        cameraPositionBuilder.zoom(aMap.getCameraPosition().zoom);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPositionBuilder.build());

        aMap.animateCamera(cameraUpdate, 300, new AMap.CancelableCallback() {

            @Override
            public void onFinish() {
                bHandleCameraChanged = false;
                marker.showInfoWindow();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Receives the server's city list. contacts is rebuilt whenever the response is non-empty, and
     * the entry whose name equals the geocoded cityName is matched only while cityInfoEntity is
     * still null. This handler and GetCurrentCityInfoByLocationHandler race, and whichever answers
     * second finds the other's data and does the match. An empty or failed response leaves
     * contacts unchanged.
     */
    private class getCurrentCityInfosHandler extends BaseCallback {

        @Override
        public void onSuccess(List<Object> list, int status, int requestCode) {
            if(list != null && list.size() > 0){
                contacts.clear();
                for (Object obj : list) {
                    if (obj instanceof CityInfoEntity) {
                        CityInfoEntity item = (CityInfoEntity) obj;

                        contacts.add(item);
                        // Once a city is matched, later entries are still added to contacts but
                        // cannot replace cityInfoEntity, and later responses never rematch.
                        if (cityInfoEntity == null) {
                            if (item.cityName.equals(cityName)) {
                                cityInfoEntity = item;

                                // A matched city becomes current only when none was chosen yet; a
                                // city picked by the user or stored earlier is kept.
                                if (mCurrentCityInfo == null) {
                                    mCurrentCityInfo = cityInfoEntity;
                                    UserPrefs.setSelectedCity(mCurrentCityInfo);
                                }

                                if (bLocalSavedCityInfo == false) {
                                    loadData();
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onSuccess(Object data, int status) {
        }

        @Override
        public void onFailed(String msg, int status) {
        }
    }

    /**
     * Rebuilds merchantCategorieslist from the server: a synthetic all-merchants entry at index 0,
     * then each MerchantTypeEntity in response order. The list is cleared in place rather than
     * replaced, so the same reference handed to mTypeAdaper holds the new entries. isSelected is
     * restored from nCategorySelectedIndex; with index 2, the second server entry is marked. An
     * empty response leaves the old list untouched.
     */
    private class GetMerchantCategoriesHandler extends BaseCallback {

        @Override
        public void onSuccess(List<Object> list, int status, int requestCode) {
            super.onSuccess(list, status, requestCode);
            if (list != null && list.size() > 0) {
                if (merchantCategorieslist == null) {
                    merchantCategorieslist = new ArrayList<MerchantTypeEntity>();
                }
                else {
                    merchantCategorieslist.clear();
                }

                MerchantTypeEntity entity = new MerchantTypeEntity();
                // typeID "-1" is never sent as a filter. Callers map index 0 to the filter value
                // "0" and only read typeID for indexes above 0.
                entity.typeID = String.valueOf(-1);
                entity.typeName = "全部商户";

                if (nCategorySelectedIndex == 0) {
                    entity.isSelected = true;
                }
                else {
                    entity.isSelected = false;
                }
                merchantCategorieslist.add(entity);

                int nIndex = 1;
                for (Object obj : list) {
                    if (obj instanceof MerchantTypeEntity) {
                        MerchantTypeEntity item = (MerchantTypeEntity) obj;
                        if (nCategorySelectedIndex == nIndex) {
                            item.isSelected = true;
                        }
                        else {
                            item.isSelected = false;
                        }
                        merchantCategorieslist.add(item);
                        nIndex++;
                    }
                }
            }
        }

        @Override
        public void onSuccess(Object data, int status) {
            super.onSuccess(data, status);
        }

        @Override
        public void onFailed(String msg, int status) {
            super.onFailed(msg, status);
        }
    }

    /**
     * Parses the reverse-geocode reply, a JSON string whose result.addressComponent.city holds the
     * city name. The name is matched against contacts while cityInfoEntity is unset.
     * bGettingCityInfo is cleared after the try block on success and on malformed JSON, and in
     * onFailed, so a bad reply never blocks the next lookup.
     */
    private class GetCurrentCityInfoByLocationHandler extends BaseCallback {

        @Override
        public void onSuccess(Object data, int status) {
            super.onSuccess(data, status);
            if (data != null && data instanceof String) {
                try {
                    JSONObject resultObj = new JSONObject((String) data);
                    if (resultObj.has( "result")) {
                        JSONObject result = resultObj.getJSONObject("result");
                        if (result.has("addressComponent")) {
                            JSONObject addressComponent = result.getJSONObject("addressComponent");
                            if (addressComponent.has("city")) {
                                cityName = addressComponent.getString("city");
                                if (mCurrentCityInfo == null) {
                                    // A chosen city keeps the title; the geocoded name only fills
                                    // it while nothing is chosen.
                                    txtNewTitle.setText(cityName);
                                }
                                if (cityInfoEntity == null) {
                                    if (contacts != null && contacts.size() > 0) {
                                        for (CityInfoEntity contact : contacts) {
                                            if (contact.cityName.equals(cityName)) {

                                                if (mCurrentCityInfo == null) {
                                                    mCurrentCityInfo = contact;
                                                    UserPrefs.setSelectedCity(mCurrentCityInfo);
                                                }

                                                cityInfoEntity = contact;
                                                if (bLocalSavedCityInfo == false) {
                                                    loadData();
                                                }

                                            }
                                        }
                                    }


                                }
                            }
                        }


                    }
                } catch (JSONException e) {

                }
            }

            bGettingCityInfo = false;
        }

        @Override
        public void onFailed(String msg, int status) {
            super.onFailed(msg, status);
            bGettingCityInfo = false;
        }
    }

    /**
     * Handles the store list for the current city and position. Each outcome clears loadingData,
     * closes the progress dialog and re-shows the empty view that loadData hid. A non-empty list
     * replaces mAllWifiItemList and the filtered views, and an empty one clears both. In either
     * case the map is redrawn around aLocation.
     */
    class GetNearbyMerchantInfo extends BaseCallback {

        private GetNearbyMerchantInfo() {

        }

        @Override
        public void onSuccess(List<Object> list, int status, int requestCode) {
            Logger.debug(TAG, "返回的结果是成功，数据是:"
                    + (list != null && list.size() != 0 ? list.toString() : "empty"));
            emptyView.setVisibility(View.VISIBLE);

            if (list != null && list.size() > 0) {
                mAllWifiItemList.clear();

                double longitude = 0.0;
                double latitude = 0.0;
                try {
                    // getSignalStrengths puts longitude at [0] and latitude at [1].
                    double[] lngLat = getWifiServiceCallback().getSignalStrengths();
                    // Distances are measured from the service's position rather than from
                    // aLocation. If the call throws or returns fewer than two values, both
                    // coordinates stay 0.0 and isValidDegree decides whether any distance is
                    // computed.
                    if (lngLat != null && lngLat.length > 1) {
                        longitude = lngLat[0];
                        latitude = lngLat[1];
                    }
                } catch (Exception e) {

                }

                boolean bHasLocation = CoordinateUtils.isValidDegree(longitude) && CoordinateUtils.isValidDegree(latitude);
                for (Object obj : list) {
                    if (obj instanceof WifiItem) {
                        WifiItem item = (WifiItem) obj;
                        if (bHasLocation) {
                            // Items with unusable coordinates are still listed. They only keep
                            // whatever distance they already had, and the sort below places them
                            // by that value.
                            boolean bValidPoint = CoordinateUtils.isValidCoordinate(item.longtitude)
                                    && CoordinateUtils.isValidCoordinate(item.latitude);
                            if (bValidPoint) {
                                // LatLng takes latitude first, while the item fields and the
                                // service array put longitude first, so the arguments appear in
                                // the opposite order to the array.
                                LatLng point = new LatLng(Double.parseDouble(item.latitude), Double.parseDouble(item.longtitude));
                                try {
                                    // calculateLineDistance gives the straight-line distance in
                                    // meters, which generateDistanceContent later formats.
                                    item.distance = AMapUtils.calculateLineDistance(new LatLng(latitude, longitude), point);
                                } catch (NumberFormatException e) {

                                }
                            }
                        }
                        mAllWifiItemList.add(item);
                    }
                }

                // Clustering needs strictly more than MARKER_CLUSTER_MIN_POINT items in the whole
                // response: 201 items turn it on, while 200 leave individual markers. The count is
                // taken before category and coupon filtering.
                if (mAllWifiItemList != null && mAllWifiItemList.size() > MARKER_CLUSTER_MIN_POINT) {
                    bOpenMarkerCluster = true;
                }
                else {
                    bOpenMarkerCluster = false;
                }

                // Sorts ascending by distance, so the nearest merchant heads both the list and
                // markerOptionsList.
                Collections.sort(mAllWifiItemList, new Comparator<WifiItem>() {
                    @Override
                    public int compare(WifiItem lhs, WifiItem rhs) {
                        return Double.compare(lhs.distance, rhs.distance);
                    }
                });

                // With displayAll false, the marker options are rebuilt from scratch for each
                // response, which keeps them in step with the filtered list.
                if (displayAll == false) {
                    markerOptionsList.clear();
                }

                // Index 0 in either selector means no filtering and passes "0"; otherwise the
                // chosen entry's typeID is passed. The category lookup relies on
                // merchantCategorieslist holding nCategorySelectedIndex, which handleMessage
                // checks when the index is set.
                wifiItemList = LocationFragmentUtils.filterWifiItemList(mAllWifiItemList,
                        nCategorySelectedIndex <= 0 ? "0" : merchantCategorieslist.get(nCategorySelectedIndex).typeID,
                        nFilterSelectedIndex <= 0 ? "0" : merchantFilerlist.get(nFilterSelectedIndex).typeID);

                if (displayAll == false) {
                    if (wifiItemList != null && wifiItemList.size() > 0) {
                        for (WifiItem item : wifiItemList) {
                            if (displayAll == false) {
                                // Adds one option per filtered item in the same order, so the
                                // cluster worker can map the option at position n back to
                                // wifiItemList.get(n). Coupon items get iconCoupon; clusters later
                                // decide their own icons.
                                markerOptionsList.add(new MarkerOptions()
                                        .position(new LatLng(Double.parseDouble(item.latitude), Double.parseDouble(item.longtitude)))
                                        .title(item.merchantName)
                                        .icon(item.hasPromotion ? iconCoupon : iconDefault));
                            }
                        }
                    }
                }

                // setItems hands the freshly filtered list to the adapter, which keeps
                // onItemClick's positions aligned with wifiItemList.
                if (nearbyAdapter != null) {
                    nearbyAdapter.setItems(wifiItemList);
                    nearbyAdapter.notifyDataSetChanged();
                }

                animationToLocation(aLocation, true);
            }
            else {
                if (mAllWifiItemList != null && mAllWifiItemList.size() >= MARKER_CLUSTER_MIN_POINT) {
                    bOpenMarkerCluster = true;
                }
                else {
                    bOpenMarkerCluster = false;
                }

                // Without results, the marker options and the full list are emptied, so a later
                // filter change shows nothing instead of stores from the previous response.
                if (displayAll == false) {
                    markerOptionsList.clear();
                }
                mAllWifiItemList.clear();

                if (nearbyAdapter != null) {
                    wifiItemList.clear();
                    nearbyAdapter.setItems(wifiItemList);
                    nearbyAdapter.notifyDataSetChanged();
                }

                // With an empty list, addAllMarker draws only the centre marker and zooms to the
                // position.
                animationToLocation(aLocation, true);
            }

            // Restores the chosen city's name in the title, which the geocode handler or the
            // initial text may have replaced. It writes only when the name differs.
            String currentTitle = txtNewTitle.getText().toString();
            if (mCurrentCityInfo != null && StringUtils.isNotEmpty(mCurrentCityInfo.cityName)
                    && !mCurrentCityInfo.cityName.equals(currentTitle)) {
                txtNewTitle.setText(mCurrentCityInfo.cityName);
            }

            dismissProgressDialog();
            loadingData = false;
        }

        /**
         * A response that is not a list is treated as finished with nothing to show; the adapter
         * and the map stay as they were.
         */
        @Override
        public void onSuccess(Object data, int status) {
            Logger.debug(TAG, "返回的结果是成功，数据是duisxiang:" + (data == null ? "empty" : data.toString()));
            loadingData = false;
            dismissProgressDialog();
            emptyView.setVisibility(View.VISIBLE);
        }

        /**
         * A failed request leaves the previous list and markers in place and only reports the
         * failure with a toast.
         */
        @Override
        public void onFailed(String msg, int status) {
            Logger.debug(TAG, "返回的结果是失败，数据是duisxiang:" + msg + ",失败吗是:" + status);
            loadingData = false;
            ToastUtil.showToastText(getFragmentActivity(), "网络不稳定，请稍后再试");
            dismissProgressDialog();
            emptyView.setVisibility(View.VISIBLE);
        }

        /**
         * Supplies "list" as the single parser level to BaseCallback for this request.
         */
        @Override
        public List<String> getParserLevel() {
            List<String> levels = new ArrayList<String>();
            levels.add("list");
            return levels;
        }
    }

	/**
	 * Fetches categories and the city list when they are missing, or always when bMandatory is
	 * true. loadData passes false, so once both lists have arrived, later loads send only the
	 * store request. The city-list handler may itself start loadData.
	 */
	final void loadSupplimentData(boolean bMandatory) {
        boolean bGetCategories = true;
        if (bMandatory == true) {
            bGetCategories = true;
        }
        else {
            if (merchantCategorieslist == null || merchantCategorieslist.size() == 0) {
                bGetCategories = true;
            }
            else {
                bGetCategories = false;
            }
        }

        boolean bGetCityInfo = true;
        if (contacts == null || contacts.size() == 0 || bMandatory) {
            bGetCityInfo = true;
        }
        else {
            bGetCityInfo = false;
        }

        if ( bGetCategories) {
            ApiClient.requestStoreCategories(MerchantTypeEntity.class, new GetMerchantCategoriesHandler());
        }
        if (bGetCityInfo) {
            ApiClient.requestAreas(CityInfoEntity.class, new getCurrentCityInfosHandler());
        }
	}

	@Override
	protected void loadData() {
		Logger.debug(TAG, "导入附近商户的信息");
        loadSupplimentData(false);
        if (loadingData) {
            ToastUtil.showToastText(getFragmentActivity(), "正在获取附近的商户信息");
            return ;
        }

		if (aLocation != null) {

            if (mCurrentCityInfo == null) {
               return;
            }
            if (!StringUtils.isNotEmpty(mCurrentCityInfo.cityId)) {
               return;
            }

			if (emptyView != null) {
				emptyView.setVisibility(View.INVISIBLE);
			}
			showProgressDialog("友情提示", "正在获取附近的商户信息，请等待...");
			// Longitude goes before latitude here. loadingData is raised only after the request
			// has been handed off.
			ApiClient.requestStoresByLocation(String.valueOf(aLocation.getLongitude()), String.valueOf(aLocation.getLatitude()), WifiItem.class,
					new GetNearbyMerchantInfo(), true, mCurrentCityInfo.cityId);
            loadingData = true;
		}
	}

    /**
     * Wires every map listener before asking the service for a first position. The marker,
     * info-window and map click handlers together keep showInfoWindowMarker and
     * bHandleCameraChanged consistent: selecting a marker leads to cluster redraws being disabled,
     * and clicking the map re-enables them.
     */
    private void initMapView(View rootView) {
        mapView = (MapView) rootView.findViewById(R.id.bmapView);
        aMap = mapView.getMap();
        uiSetting = aMap.getUiSettings();
        uiSetting.setZoomControlsEnabled(false);

        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Markers without a WifiItem, such as the centre marker, return false so the map's
                // default click handling applies. Returning true for merchant markers suppresses
                // that handling in favour of the custom selection.
                if (!(marker.getObject() instanceof WifiItem)) {
                    return false;
                }
                if (showInfoWindowMarker != null && !showInfoWindowMarker.equals(marker)) {
                    showInfoWindowMarker.hideInfoWindow();
                    setMarkerIcon((WifiItem) showInfoWindowMarker.getObject(), showInfoWindowMarker);
                }
                showInfoWindowMarker = marker;
                marker.setIcon(iconSelected);
                movePositionAndDisplayInfoWindow(marker.getPosition(), marker);
                return true;
            }
        });
        aMap.setOnCameraChangeListener(this);
        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // getInfoWindow supplies the whole window for merchant markers. Other markers get
                // null here, and getInfoContents also returns null for them.
                if (marker.getObject() instanceof WifiItem) {
                    return getWifiMapView(marker, (WifiItem) marker.getObject(), aMap);
                }
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
        aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                if (marker.getObject() instanceof WifiItem) {
                    WifiItem item = (WifiItem) marker.getObject();
                    if (StringUtils.isNotEmpty(item.merchantId)) {
                        ActivityNavigator.openMerchantDetail(getFragmentActivity(), item);
                    }
                }
            }
        });
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Tapping empty map closes any open window and puts back the marker's resting
                // icon, or iconDefault if the marker carries no WifiItem. It also lets camera
                // moves redraw clusters again.
                if (showInfoWindowMarker != null) {
                    showInfoWindowMarker.hideInfoWindow();
                    Object item = showInfoWindowMarker.getObject();
                    if (item instanceof WifiItem) {
                        setMarkerIcon((WifiItem) item, showInfoWindowMarker);
                    }
                    else {
                        showInfoWindowMarker.setIcon(iconDefault);
                    }
                    showInfoWindowMarker = null;
                }
                bHandleCameraChanged = true;
            }
        });

        try {
            // The service may not be ready yet. Any exception is swallowed and aLocation stays
            // null until the first location broadcast.
            aLocation = getWifiServiceCallback().getLocation();
            if (aLocation != null) {
                Logger.debug(TAG, "定位到得坐标是:" + aLocation.getLatitude() + "," + aLocation.getLongitude());
                getCityInfoByLatLng(aLocation);
            }
            else {
                Logger.debug(TAG, "没有得到任何的坐标");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Allows one reverse-geocode request at a time. A call made while one is pending is dropped,
     * not queued; the handler clears bGettingCityInfo on success or failure.
     */
    private void getCityInfoByLatLng(Location location) {
        if (!bGettingCityInfo) {
            bGettingCityInfo = true;
            ApiClient.requestGeocode(location, String.class, new GetCurrentCityInfoByLocationHandler());
        }
    }
	
	/**
	 * Must run after initMapView because it configures aMap. The accuracy circle is filled with
	 * blue at alpha 100 of 255 under a 1 px black stroke, and the map's own location button is
	 * hidden. The final redraw places the centre marker at aLocation or at the default position.
	 */
	private void initLocationInfo() {

		myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
				fromResource(R.drawable.ic_center_location));

		myLocationStyle.strokeColor(Color.BLACK);
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
		myLocationStyle.strokeWidth(1.0f);

		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.setMyLocationEnabled(true);

        animationToLocation(aLocation, true);
	}
    
    /**
     * Fetches the service from the application on first use and caches it. A null result is
     * retried on the next call, and the callers shown wrap its use in try blocks.
     */
    public IWifiServiceCallback getWifiServiceCallback() {
    	if (mWifiServiceCallback == null) {
    		mWifiServiceCallback = LorletecApplication.getInstance().getStatService();
       	}
    	return mWifiServiceCallback;
    }
    
    /**
     * Builds the info window for a merchant marker: name, formatted distance and address, in a
     * container 88% of the screen wide, so a 1080 px screen gives (int) 950.4 = 950 px. The
     * navigation button captures aLocation at this moment, so aLocation must be non-null when a
     * window opens.
     */
    public View getWifiMapView(Marker marker, WifiItem wifiItem, AMap map) {
    	View view = LayoutInflater.from(getFragmentActivity()).inflate(R.layout.view_marker_pop,
                null);
		View popContainer = view.findViewById(R.id.marker_pop);
		popContainer.setLayoutParams(new FrameLayout.LayoutParams((int)(CommonUtils.getScreenWidth(getFragmentActivity()) * 0.88f), FrameLayout.LayoutParams.WRAP_CONTENT));
		BaseUtil.setText(view, R.id.txt_merchant_name, wifiItem.merchantName);
		BaseUtil.setText(view, R.id.txt_distance, generateDistanceContent(wifiItem.distance));
		BaseUtil.setText(view, R.id.txt_address, wifiItem.merchantAddress);
		ViewUtil.setOnClickListener(view, R.id.img_nav,
                new OpenBaiduClientForNavigationListener(marker, aLocation.getLongitude(), aLocation.getLatitude()));
    	// Re-attaching the item keeps getObject valid for the info-window click and navigation
    	// handlers that read it later.
    	marker.setObject(wifiItem);
    	
    	return view;
    }

    // Largest longitude ([0]) and latitude ([1]) distance of the points from the location; null without a location
	private double[] computeMapDisplay(List<LatLng> pointList, Location myLocation) {
    	double []retInfo = new double[2];
    	retInfo[0] = 0;
    	retInfo[1] = 0;

    	if (myLocation == null) {
    		retInfo = null;
    		return retInfo;
    	}

    	if (pointList == null || pointList.size() <= 0) {
    		return retInfo;
    	}
    	else {
    		// Worked example: at 30.00, 120.00 with points at 30.02, 120.05 and 29.97, 119.99, the
    		// result is [0.05, 0.03]. Callers build a box symmetric around the location from these
    		// values, so the user's position stays centred. A zero longitude spread makes callers
    		// fall back to the points' own bounds.
    		for (LatLng latlng : pointList) {
    			double constLongitude = Math.abs(latlng.longitude - myLocation.getLongitude());
    			double constLatitude = Math.abs(latlng.latitude - myLocation.getLatitude());

    			if (constLongitude > retInfo[0]) {
    				retInfo[0] = constLongitude;
    			}

    			if (constLatitude > retInfo[1]) {
    				retInfo[1] = constLatitude;
    			}
    		}
    	}
    	return retInfo;
    }

    /**
     * Picks the data to redraw. true uses the current wifiItemList, while false passes none so
     * only the centre marker is drawn; addAllMarker decides the camera movement.
     */
    final void animationToLocation(Location myLocation, boolean hasWifies) {

        if (hasWifies) {
            addAllMarker(wifiItemList, myLocation);
        }
        else {
            addAllMarker(null, myLocation);
        }
    }

	/**
	 * True only when the first merchant type tag holds a non-empty "thumb" URL. Later tags are not
	 * examined, so an icon on the second tag is ignored.
	 */
	public static boolean isValidMerchantIconUrl(WifiItem entity) {
		if (entity != null && entity.merchantTypeTags != null && entity.merchantTypeTags.size() > 0) {
			HashMap<String, String>  itemObj = entity.merchantTypeTags.get(0);
			if (itemObj.containsKey("thumb") && StringUtils.isNotEmpty(itemObj.get("thumb"))) {
				return true;
			}
		}

		return false;
	}

    /**
     * Applies the same test to a bare tag list, for callers that have no WifiItem.
     */
    public static boolean isValidMerchantIconUrl(ArrayList<HashMap<String, String>> entryList) {
        if (entryList != null && entryList.size() > 0) {
            HashMap<String, String>  itemObj = entryList.get(0);
            if (itemObj.containsKey("thumb") && StringUtils.isNotEmpty(itemObj.get("thumb"))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Markers added individually by addAllMarker, addMarkerByWifiItem and updateMapDisplay,
     * removed together at the start of every addAllMarker. Cluster markers drawn by the cluster
     * passes are not tracked here. aMap.clear removes them and also every marker in this list,
     * whose entries then remain until the next addAllMarker.
     */
    List<Marker> markerList;
    /**
     * Icon priority is coupon first, then the merchant's own type icon when
     * LocationCustomizedIconUtils already holds its descriptor, then iconDefault. A valid icon URL
     * that is not yet held gets iconDefault now, plus an asynchronous load that swaps the icon in
     * when it completes. A failed or cancelled load keeps iconDefault. The item is attached as the
     * marker object so click handlers can find it.
     */
    private void addMarkerByWifiItem(WifiItem item, LatLng point) {
        boolean bLoadIcon = false;

        MarkerOptions markerOptions = null;
        if (item.hasPromotion) {
            markerOptions = new MarkerOptions().
                    position(point).
                    icon(iconCoupon).
                    title("Wifi").draggable(true);
        }
        else if (LocationFragment.isValidMerchantIconUrl(item)) {

            String icontUrl = item.merchantTypeTags.get(0).get("thumb");

            BitmapDescriptor bitmapDescriptor = LocationCustomizedIconUtils.getInstance().getBitmapDescriptorByUrl(icontUrl);

            if (bitmapDescriptor == null) {
                bLoadIcon = true;
                markerOptions = new MarkerOptions().
                        position(point).
                        icon(iconDefault).
                        title("Wifi").draggable(true);
            }
            else {
                markerOptions = new MarkerOptions().
                        position(point).
                        icon(bitmapDescriptor).
                        title("Wifi").draggable(true);
            }
        }
        else {
            markerOptions = new MarkerOptions().
                    position(point).
                    icon(iconDefault).
                    title("Wifi").draggable(true);

        }
        final Marker newMarker = aMap.addMarker(markerOptions);
        newMarker.setObject(item);
        markerList.add(newMarker);

        // The merchant icon is not cached yet: load it and swap it in when ready
        if (bLoadIcon) {
            final String iconUrl = item.merchantTypeTags.get(0).get("thumb");
            if (options == null) {
                // The display options are created on first need and reused for every later icon
                // load.
                options = DisplayOptions.getDefaultOptions();
            }
            ImageLoader.getInstance().loadImage(iconUrl, options, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imgUrl, View view, Bitmap loadedImage) {
                    // The loaded bitmap is stored for this URL and then read back. The marker
                    // changes only when that read yields a descriptor.
                    LocationCustomizedIconUtils.getInstance().putBitmapDescriptorByUrl(LayoutInflater.from(getFragmentActivity()), imgUrl, loadedImage, 0, 0);

                    BitmapDescriptor bitmapDescriptor = LocationCustomizedIconUtils.getInstance().getBitmapDescriptorByUrl(imgUrl);

                    if (bitmapDescriptor != null) {
                        newMarker.setIcon(bitmapDescriptor);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
    }

    /**
     * Restores a marker's resting icon with the same priority as addMarkerByWifiItem, chiefly to
     * undo iconSelected. The parameter shadows the field of the same name. The load callback
     * captures the parameter, so it updates this marker even after the field has moved to another
     * one.
     */
    final void setMarkerIcon(WifiItem item, Marker showInfoWindowMarker) {
        boolean bLoadIcon = false;

        String iconUrl = null;

        if (item.hasPromotion) {
            showInfoWindowMarker.setIcon(iconCoupon);
        }
        else if (LocationFragment.isValidMerchantIconUrl(item) ) {
            iconUrl = item.merchantTypeTags.get(0).get("thumb");

            BitmapDescriptor bitmapDescriptor = LocationCustomizedIconUtils.getInstance().getBitmapDescriptorByUrl(iconUrl);

            if (bitmapDescriptor == null) {
                showInfoWindowMarker.setIcon(iconDefault);
                bLoadIcon = true;
            }
            else {
                showInfoWindowMarker.setIcon(bitmapDescriptor);
            }
        }
        else {
            showInfoWindowMarker.setIcon(iconDefault);
        }

        if (bLoadIcon) {
            if (options == null) {
                options = DisplayOptions.getDefaultOptions();
            }
            ImageLoader.getInstance().loadImage(iconUrl, options, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imgUrl, View view, Bitmap loadedImage) {
                    LocationCustomizedIconUtils.getInstance().putBitmapDescriptorByUrl(LayoutInflater.from(getFragmentActivity()), imgUrl, loadedImage, 0, 0);

                    BitmapDescriptor bitmapDescriptor = LocationCustomizedIconUtils.getInstance().getBitmapDescriptorByUrl(imgUrl);

                    if (bitmapDescriptor != null) {
                        showInfoWindowMarker.setIcon(bitmapDescriptor);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
    }
    
    private MyLocationStyle myLocationStyle;

    /**
     * Redraws the markers that are not clustered. It first removes the tracked markers. With no
     * data, it draws a centre marker and zooms to 15 over one second. Otherwise it adds a centre
     * marker and one marker per item when clustering is off, collects every valid item point, and
     * fits the camera to them. Items with invalid coordinates are skipped, and parsing exceptions
     * are only printed.
     */
    public void addAllMarker(List<WifiItem> data, Location myLocation){

        List<LatLng> pointList = new ArrayList<>();

        if (markerList != null) {
            for (Marker item : markerList) {
                item.remove();
            }
            markerList.clear();
        }

        // Default center used until a location is known
        LatLng currentPosition = new LatLng(34.341568, 108.940174);

        // A known position replaces the default centre for both the marker and the zoom.
        if (myLocation != null) {
            isFirst = false;
            currentPosition = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
        }

        if (data == null || data.size() == 0) {
        	MarkerOptions markerCenterLocation = new MarkerOptions();
            markerCenterLocation.position(currentPosition).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_center_location));
            markerCenterLocation.title("上海市").snippet("上海：34.341568, 108.940174");
            markerCenterLocation.draggable(false);

            Marker centerMarker = aMap.addMarker(markerCenterLocation);
            markerList.add(centerMarker);

            CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();
            cameraPositionBuilder.target(currentPosition);
            cameraPositionBuilder.zoom(15);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPositionBuilder.build());
            aMap.animateCamera(cameraUpdate, 1000, null);
            
            return ;
        }

        // With clustering on, neither the centre marker nor item markers are added here. The
        // camera still fits the points, and the cluster redraw after the move fills the map.
        if (bOpenMarkerCluster == false) {
        	MarkerOptions markerCenterLocation = new MarkerOptions();
            markerCenterLocation.position(currentPosition).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_center_location));
            markerCenterLocation.title("上海市").snippet("上海：34.341568, 108.940174");
            markerCenterLocation.draggable(false);

            Marker centerMarker = aMap.addMarker(markerCenterLocation);
            markerList.add(centerMarker);
        }

        if(data != null && data.size() > 0) {
            for (WifiItem itemEntity : data) {
                try {
                    if (CoordinateUtils.isValidCoordinate(itemEntity.latitude) && CoordinateUtils.isValidCoordinate(itemEntity.longtitude)) {
                        LatLng point = new LatLng(Double.parseDouble(itemEntity.latitude), Double.parseDouble(itemEntity.longtitude));

                        if (bOpenMarkerCluster == false) {
                            addMarkerByWifiItem(itemEntity, point);
                        }

                        pointList.add(point);
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        if(pointList != null && pointList.size() > 0){
        	boolean bHandled = false;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

        	if (myLocation != null) {
        		Logger.debug(TAG, "已经定位到当前坐标");
        		
        		double[] retInfo = null;
                // When the city being browsed differs from the located city, null is passed, so
                // computeMapDisplay returns null and the bounds cover only the merchants, not the
                // user's distant position. Otherwise the box is symmetric around the user.
                if (mCurrentCityInfo != null && cityInfoEntity != null && mCurrentCityInfo.cityId.equals(cityInfoEntity.cityId) == false) {
                    retInfo = computeMapDisplay(pointList, null);
                }
                else {
                    retInfo = computeMapDisplay(pointList, myLocation);
                }

        		// Worked example: at 30.00, 120.00 with spreads [0.05, 0.03], the four included
        		// points give a box from 29.97 to 30.03 and from 119.95 to 120.05. A zero
        		// longitude spread falls back to the raw points.
        		if (retInfo != null && retInfo.length > 1 && retInfo[0] > 0) {
        			bHandled = true;
                    builder.include(new LatLng(myLocation.getLatitude(), myLocation.getLongitude() + retInfo[0]));
                    builder.include(new LatLng(myLocation.getLatitude(), myLocation.getLongitude() - retInfo[0]));
                    builder.include(new LatLng(myLocation.getLatitude() + retInfo[1], myLocation.getLongitude()));
                    builder.include(new LatLng(myLocation.getLatitude() - retInfo[1], myLocation.getLongitude()));
        		}
        	}

        	if (bHandled == false) {
                for (LatLng item : pointList){
                    builder.include(item);
                }
        	}
        	
            // A single point has no area to fit, so the camera centres on it at zoom 15 instead.
            if(pointList != null && pointList.size() == 1){
                CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();
                cameraPositionBuilder.target(pointList.get(0));
                cameraPositionBuilder.zoom(15);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPositionBuilder.build());
                aMap.animateCamera(cameraUpdate, 1000, null);
            }
            else {
                // Fitting the bounds is posted 200 ms later through timeHandler with 10 px
                // padding. builder must stay effectively final so the runnable can capture it.
                timeHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));
                    }
                }, 200);
            }
        }

    }

    /**
     * Once the map reports itself loaded, markers and camera are redrawn for the current list and
     * aLocation.
     */
    @Override
    public void onMapLoaded() {
        animationToLocation(aLocation, true);
    }

    PopupWindow popupwindow;

    /**
     * Creates a new full-screen, focusable PopupWindow each time one opens and fills its list with
     * the category or coupon adapter. Each adapter is created once and receives timeHandler,
     * through which a selection comes back as a message with the same type code. Touching the
     * popup's own content view dismisses it, resets both arrows and clears the field. Returning
     * false lets the touch continue.
     */
    private void initPopupWindowView(int type){
        View customView = getFragmentActivity().getLayoutInflater().inflate(R.layout.popview_item, null, false);

        popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        customView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (popupwindow != null && popupwindow.isShowing()) {

                    popupwindow.dismiss();
                    mImgMerchantCategoryLogo.setImageResource(R.drawable.icon_gray_dropdown);
                    mImgMerchantFilerLogo.setImageResource(R.drawable.icon_gray_dropdown);
                    popupwindow = null;

                    return false;
                }
                return false;
            }
        });

        ListView listViewSelect = (ListView) customView.findViewById(R.id.listView_select);

        if (FILTER_TYPE_CATEGORIES == type) {

            // Categories may not have arrived yet. An empty list is created so the adapter has one
            // to hold, and the categories handler later fills this same object.
            if (merchantCategorieslist == null) {
                merchantCategorieslist = new ArrayList<MerchantTypeEntity>();
            }
            if (mTypeAdaper == null) {
                mTypeAdaper = new MerchantTypeAdapter(getFragmentActivity(), merchantCategorieslist, FILTER_TYPE_CATEGORIES, timeHandler);
            }
            listViewSelect.setAdapter(mTypeAdaper);
        }
        else if (FILTER_TYPE_WITH_COUPON  == type) {

            if (mFilterAdaper == null) {
                mFilterAdaper = new MerchantTypeAdapter(getFragmentActivity(), merchantFilerlist, FILTER_TYPE_WITH_COUPON, timeHandler);
            }
            listViewSelect.setAdapter(mFilterAdaper);
        }
    }

    /**
     * While false, every filter pass rebuilds markerOptionsList from the filtered items.
     */
    boolean displayAll = false;
    List<MerchantTypeEntity> merchantCategorieslist = null;

    /**
     * Positions in merchantCategorieslist and merchantFilerlist; 0 means all merchants and maps to
     * the filter value "0".
     */
    int nCategorySelectedIndex = 0;
    int nFilterSelectedIndex = 0;

    /**
     * City matched from the geocoded name. It is set once and never rematched, so after the user
     * travels it still names the first located city.
     */
    CityInfoEntity cityInfoEntity = null;
    private boolean bGettingCityInfo = false;
    /**
     * Latest geocoded city name, compared against each city's cityName.
     */
    private String cityName = null;

    /**
     * City whose stores are requested. It comes from UserPrefs or the picker, or from the first
     * located match when neither exists.
     */
    CityInfoEntity mCurrentCityInfo = null;

    TextView txtNewTitle = null;
    /**
     * City list from the server, rebuilt on each non-empty city response and searched for the
     * geocoded name.
     */
    List<CityInfoEntity> contacts = new ArrayList<CityInfoEntity>();

    /**
     * Gate for the cluster redraw after camera moves. It is cleared while an info window is shown,
     * and set again by a map click or by the navigation button.
     */
    boolean bHandleCameraChanged = true;
    private boolean bLocalSavedCityInfo = false;

    /**
     * Hands a driving route, from the captured position to the marker, to an external map client
     * when the package checked below is usable. Before that, it closes the window, re-enables
     * cluster redraws, removes any drawn route and restores the marker's resting icon.
     */
    private class OpenBaiduClientForNavigationListener implements View.OnClickListener {
        private Marker currentMarker = null;

        private double currentLatitude;
        private double currentLongitude;

        /**
         * Takes longitude before latitude, matching the order in which getWifiMapView passes them.
         */
        public OpenBaiduClientForNavigationListener(Marker marker, double longitude, double latitude) {
            currentMarker = marker;
            currentLatitude = latitude;
            currentLongitude = longitude;
        }

        @Override
        public void onClick(View v) {
           currentMarker.hideInfoWindow();

            bHandleCameraChanged = true;

            if (mPolyline != null) {
                mPolyline.remove();
                mPolyline = null;
                mPolylineOptions = null;
            }

            WifiItem item = (WifiItem) currentMarker.getObject();

            if (item != null) {
                setMarkerIcon(item, currentMarker);
            }
            else {
                currentMarker.setIcon(iconDefault);
            }

            boolean bBaiduClientInstalled = CommonUtils.isPackageUsable(
                    getFragmentActivity(), "com.baidu.BaiduMap");
            if (bBaiduClientInstalled) {

                try {
                // Both points are converted with CoordinateUtils.toBaiduCoordinate. Index 1 is
                // written before index 0 to form each latlng pair in the link.
                double currentPoint[] = CoordinateUtils.toBaiduCoordinate(currentLongitude, currentLatitude);

                double destinationPoint[] = CoordinateUtils.toBaiduCoordinate(
                        currentMarker.getPosition().longitude, currentMarker.getPosition().latitude);

                String originCoordinate = currentPoint[1] + "," + currentPoint[0];
                String destinationCoordinate = destinationPoint[1] + "," + destinationPoint[0];

                String maplink = "intent://map/direction?origin=latlng:" + originCoordinate + "|name=当前位置&destination=latlng:" + destinationCoordinate + "|name=目的地&mode=driving&referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
                // A URISyntaxException drops the request silently; the log line after the catch
                // still runs.
                Intent baiduNavigation = Intent.getIntent(maplink);

                getFragmentActivity().startActivity(baiduNavigation);
                } catch (URISyntaxException e) {
                }
                Logger.debug(TAG, "已经安装百度地图");
            }
            else {
                Logger.debug(TAG, "没有安装百度地图");
                ToastUtil.showToastText(getFragmentActivity(), "请下载并且安装百度地图客户端或将版本更新到最新!");
            }
        }
    }

    /**
     * Options in the order of wifiItemList; the cluster passes rely on that shared index.
     */
    private List<MarkerOptions> markerOptionsList = new ArrayList<>();
    /**
     * Subset of markerOptionsList that projected onto the screen in the last cluster pass.
     */
    List<MarkerOptions> markerOptionsListInView = new ArrayList<>();

    /**
     * Clearing the listener stops the location receiver from forwarding positions to the map.
     */
    @Override
    public void deactivate() {
        Logger.debug("location", "调用activate方法");
        mListener = null;
    }

    /**
     * MapView needs the fragment's lifecycle forwarded to it. The navigation listener is attached
     * only while the fragment is resumed, so route results that arrive while it is paused are not
     * drawn.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();

        LorletecApplication.getInstance().getNaviManager().removeAMapNaviListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();

        LorletecApplication.getInstance().getNaviManager().addAMapNaviListener(this);

    }

    /**
     * Unregisters the receiver before destroying the map, so no later broadcast reaches the
     * receiver once the map is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterNetworkConnection();
        mapView.onDestroy();
    }

    /**
     * Distances below 0.1 m, which include items never measured, read as unknown. Otherwise meters
     * are truncated to an int: 856.7 gives "856m", 1000.4 gives "1000m", and 1234.0 gives "1.2km"
     * with one decimal.
     */
    private String generateDistanceContent(double distance) {
        StringBuilder distanceInfo = new StringBuilder();
        if (distance < 0.1) {
            distanceInfo.append("未知");
        }
        else {
            int meters = new Double(distance).intValue();
            if (meters <= 1000){
                distanceInfo.append(meters + "m");
            }
            else {
                DecimalFormat format = new DecimalFormat("0.0");
                distanceInfo.append(format.format(meters / 1000.0) + "km");
            }
        }

        return distanceInfo.toString();
    }

    /**
     * Threshold for clustering. A response must hold more than this many items to turn clustering
     * on, and a worker pass must see more than this many items in view before cluster icons are
     * set.
     */
    private static final int MARKER_CLUSTER_MIN_POINT = 200;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // mapView must already be set by initMapView when super returns, since its onCreate is
        // called next.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // mapView.onCreate(bundle) must be called to complete
        // map initialization before use
        mapView.onCreate(savedInstanceState);

        return view;
    }
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * Posts message 0 so the redraw runs on timeHandler's thread. This happens only while no info
     * window is pinned and clustering is on.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (bHandleCameraChanged == true && bOpenMarkerCluster == true) {
            timeHandler.sendEmptyMessage(0);
        }
    }
    /**
     * Created without a Looper argument, so it handles messages on the thread that built the
     * fragment. Message 0 runs a cluster redraw. FILTER_TYPE_CATEGORIES and
     * FILTER_TYPE_WITH_COUPON apply a selection made in the popup.
     */
    Handler timeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case 0:
                resetAllMarkers123();
                break;
            case FILTER_TYPE_CATEGORIES: {
                int nIndex = msg.getData().getInt("selIndex");
                // The index comes from the adapter under "selIndex" and is checked against the current
                // category list, which a reload may have replaced.
                if (merchantCategorieslist == null || nIndex < 0 || merchantCategorieslist.size() <= nIndex) {
                    return;
                }
                // After validation, the index, the isSelected flags and the visible label change
                // together. The popup then closes, and the list and map are re-filtered without a
                // new request.
                nCategorySelectedIndex = nIndex;

                for (MerchantTypeEntity item : merchantCategorieslist) {
                    item.isSelected = false;
                }
                merchantCategorieslist.get(nCategorySelectedIndex).isSelected = true;
                mTxtMerchantCategoryTag.setText(merchantCategorieslist.get(nCategorySelectedIndex).typeName);
                if (popupwindow != null) {
                    popupwindow.dismiss();
                }
                mImgMerchantCategoryLogo.setImageResource(R.drawable.icon_gray_dropdown);
                popupwindow = null;

                refreshMapAndList();

                break;
            }
            case FILTER_TYPE_WITH_COUPON: {
                int nIndex = msg.getData().getInt("selIndex");
                // merchantFilerlist always exists and holds its two fixed entries, so only the
                // range is checked.
                if (nIndex < 0 || merchantFilerlist.size() <= nIndex) {
                    return;
                }
                nFilterSelectedIndex = nIndex;

                for (MerchantTypeEntity item : merchantFilerlist) {
                    item.isSelected = false;
                }
                merchantFilerlist.get(nFilterSelectedIndex).isSelected = true;
                mTxtMerchantFilerTag.setText(merchantFilerlist.get(nFilterSelectedIndex).typeName);
                if (popupwindow != null) {
                    popupwindow.dismiss();
                }
                mImgMerchantFilerLogo.setImageResource(R.drawable.icon_gray_dropdown);
                popupwindow = null;

                refreshMapAndList();

                break;
            }
            default:
                break;
            }
        }

    };

    private ViewOnClickListener mViewOnClickListener = new ViewOnClickListener();
    /**
     * Opens the matching popup, or dismisses whichever popup is showing. A click on either header
     * while a popup is open only closes it, even if it belongs to the other header.
     */
    private class ViewOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.merchant_all_type_container:
                    if (popupwindow != null && popupwindow.isShowing()) {
                        popupwindow.dismiss();
                        mImgMerchantCategoryLogo.setImageResource(R.drawable.icon_gray_dropdown);
                        mImgMerchantFilerLogo.setImageResource(R.drawable.icon_gray_dropdown);
                    }
                    else {

                        // The popup is rebuilt each time it opens, so initPopupWindowView must run
                        // before showAsDropDown uses the field.
                        initPopupWindowView(FILTER_TYPE_CATEGORIES);

                        mImgMerchantCategoryLogo.setImageResource(R.drawable.icon_gray_dropup);
                        popupwindow.showAsDropDown(v, 0, 5);
                    }

                    break;
                case R.id.merchant_filter_container:
                    if (popupwindow != null && popupwindow.isShowing()) {
                        popupwindow.dismiss();
                        mImgMerchantCategoryLogo.setImageResource(R.drawable.icon_gray_dropdown);
                        mImgMerchantFilerLogo.setImageResource(R.drawable.icon_gray_dropdown);
                    }
                    else {
                        mImgMerchantFilerLogo.setImageResource(R.drawable.icon_gray_dropup);
                        initPopupWindowView(FILTER_TYPE_WITH_COUPON);
                        popupwindow.showAsDropDown(v, 0, 5);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    TextView mTxtMerchantCategoryTag = null;
    private TextView mTxtMerchantFilerTag = null;
    
    ImageView mImgMerchantCategoryLogo = null;
    ImageView mImgMerchantFilerLogo = null;

    private LinearLayout mMerchantAllTypeContainer = null;
    private LinearLayout mMerchantFilterContainer = null;

    private View emptyView = null;
    private ImageView imgLeft;

    private ImageView imgLocation;

    private boolean lastImageLocationStatus = false;

    /**
     * Replaces the plain title with the city title, whose tap opens the city list through
     * CityListClickListener. imgLeft's tag 0 marks list mode for toggle; leftLayout switches modes
     * and the right button reloads.
     */
    protected void setTitleControlsInfo(View contentView) {
        TextView titleTxt = (TextView) contentView.findViewById(R.id.title_bar_title_txt);
        titleTxt.setVisibility(View.GONE);

        LinearLayout newTitle = (LinearLayout) contentView.findViewById(R.id.ll_new_title_container);
        newTitle.setVisibility(View.VISIBLE);

        txtNewTitle = (TextView) contentView.findViewById(R.id.title_bar_new_tilte);

        txtNewTitle.setText("附近");

        ImageView titleImg = (ImageView) contentView.findViewById(R.id.title_bar_title_img_new);
        titleImg.setImageResource(R.drawable.icon_dropdown);

        newTitle.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                new CityListClickListener(LocationFragment.this).onClick(v);
            }
        });
        
        imgLeft = ViewUtil.setImageResource(contentView, R.id.title_bar_left_img, R.drawable.ic_nearby_wifi_map_default);
        imgLeft.setTag(0);

        ImageView rightImg = ViewUtil.setImageResource(contentView, R.id.title_bar_right_img, R.drawable.ic_nearby_wifi_refresh);
        rightImg.setVisibility(View.VISIBLE);
        leftLayout = contentView.findViewById(R.id.title_bar_left_layout);
        leftLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggle();
            }

        });

        View rightlayout = contentView.findViewById(R.id.title_bar_right_layout);
        rightlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadData();
            }
        });

    }
    
    // Switches between the list and the map; the tag holds the current mode
    final void toggle() {
        // The tag is 1 in map mode and 0 or 2 in list mode. Starting from 0, the first call shows
        // the map and sets 1, the next shows the list and sets 2, and the next shows the map
        // again. lastImageLocationStatus remembers the mode for displayProperView.
        if (Integer.parseInt("" + imgLeft.getTag()) == 1) {
            lstNearby.setVisibility(View.VISIBLE);
            wifiListContainer.setVisibility(View.VISIBLE);
            imgLocation.setVisibility(View.GONE);
            lastImageLocationStatus = false;

            imgLeft.setImageResource(R.drawable.ic_nearby_wifi_map_default);
            imgLeft.setTag(2);
        }
        else {
            lstNearby.setVisibility(View.GONE);
            wifiListContainer.setVisibility(View.GONE);
            lastImageLocationStatus = true;

            imgLocation.setVisibility(View.VISIBLE);
            imgLeft.setImageResource(R.drawable.ic_nearby_wifi_list_default);
            imgLeft.setTag(1);
        }
    }
    
    private MerchantTypeAdapter mTypeAdaper;
    private MerchantTypeAdapter mFilterAdaper;

    /**
     * Held per instance, so the isSelected flags and the adapter selection start fresh with each
     * instance of this fragment. Index 0 ("0") means all and index 1 ("1") means coupon merchants.
     */
    private List<MerchantTypeEntity> merchantFilerlist = new ArrayList<>();
    {
        if (merchantFilerlist == null) {
            merchantFilerlist = new ArrayList<MerchantTypeEntity>();
        }

        MerchantTypeEntity entity = new MerchantTypeEntity();
        entity.typeID = "0";
        entity.typeName = "全部商户";

        // Only the all-merchants entry starts selected, matching nFilterSelectedIndex 0. Entry 1's
        // typeID "1" is what the filter receives for coupon merchants.
        entity.isSelected = true;
        merchantFilerlist.add(entity);

        entity = new MerchantTypeEntity();
        entity.typeID = "1";
        entity.typeName = "优惠商户";

        merchantFilerlist.add(entity);
    }

    /**
     * Binds the two filter headers, their labels and their arrow icons. Both headers share
     * mViewOnClickListener, which dispatches on the view id.
     */
    private void initMerchantCategoriesInfo(View rootView) {
        mMerchantAllTypeContainer = (LinearLayout) rootView.findViewById(R.id.merchant_all_type_container);
        mMerchantFilterContainer = (LinearLayout) rootView.findViewById(R.id.merchant_filter_container);

        mMerchantAllTypeContainer.setOnClickListener(mViewOnClickListener);
        mMerchantFilterContainer.setOnClickListener(mViewOnClickListener);

        mTxtMerchantCategoryTag = (TextView) rootView.findViewById(R.id.txt_merchant_category_tag);
        mTxtMerchantFilerTag = (TextView) rootView.findViewById(R.id.txt_merchant_filter_tag);

        mImgMerchantCategoryLogo = (ImageView) rootView.findViewById(R.id.img_merchant_category_logo);
        mImgMerchantFilerLogo = (ImageView) rootView.findViewById(R.id.img_merchant_filter_logo);
    }

    /**
     * Re-filters the already sorted mAllWifiItemList after a selection change, with no request and
     * no new distances. It mirrors the response handler, except that the new marker options use
     * the default marker tinted to hue 240. The clustering flag keeps the value decided from the
     * full response.
     */
    final void refreshMapAndList() {

        if (displayAll == false) {
            markerOptionsList.clear();
        }

        wifiItemList = LocationFragmentUtils.filterWifiItemList(mAllWifiItemList,
                nCategorySelectedIndex <= 0 ? "0" : merchantCategorieslist.get(nCategorySelectedIndex).typeID,
                nFilterSelectedIndex <= 0 ? "0" : merchantFilerlist.get(nFilterSelectedIndex).typeID );

        if (displayAll == false) {
            if (wifiItemList != null && wifiItemList.size() > 0) {
                for (WifiItem item : wifiItemList) {
                    if (displayAll == false) {
                        markerOptionsList.add(new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(item.latitude), Double.parseDouble(item.longtitude)))
                                .title(item.merchantName)

                                .icon(BitmapDescriptorFactory.defaultMarker(240.0f)));
                    }
                }
            }

        }

        if (nearbyAdapter != null) {
            nearbyAdapter.setItems(wifiItemList);
            nearbyAdapter.notifyDataSetChanged();
        }

        animationToLocation(aLocation, true);
    }

    /**
     * Redraws the item markers after clearing the whole map, then fits the camera around the user
     * at once. Unlike addAllMarker, it adds no centre marker, does not compare cities, and does
     * nothing when data is empty.
     */
    final void updateMapDisplay(List<WifiItem> data, Location myLocation) {
        List<LatLng> pointList = new ArrayList<>();

        if (data != null && data.size() > 0) {
            aMap.clear();
            markerList.clear();
            for (WifiItem itemEntity : data) {
                try {
                    if (CoordinateUtils.isValidCoordinate(itemEntity.latitude) && CoordinateUtils.isValidCoordinate(itemEntity.longtitude)) {
                        LatLng point = new LatLng(Double.parseDouble(itemEntity.latitude), Double.parseDouble(itemEntity.longtitude));

                        MarkerOptions markerOptions = new MarkerOptions().
                                position(point).
                                icon(itemEntity.hasPromotion ? iconCoupon : iconDefault).
                                title("Wifi").draggable(true);
                        Marker newMarker = aMap.addMarker(markerOptions);
                        newMarker.setObject(itemEntity);
                        markerList.add(newMarker);

                        pointList.add(point);
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }

        if (pointList != null && pointList.size() > 0) {
        	boolean bHandled = false;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            
        	if (myLocation != null) {
        		Logger.debug(TAG, "已经定位到当前坐标");
        		
        		double[] retInfo = computeMapDisplay(pointList, myLocation);
        		
        		if (retInfo != null && retInfo.length > 1 && retInfo[0] > 0) {
        			bHandled = true;
                    builder.include(new LatLng(myLocation.getLatitude(), myLocation.getLongitude() + retInfo[0]));
                    builder.include(new LatLng(myLocation.getLatitude(), myLocation.getLongitude() - retInfo[0]));
                    builder.include(new LatLng(myLocation.getLatitude() + retInfo[1], myLocation.getLongitude()));
                    builder.include(new LatLng(myLocation.getLatitude() - retInfo[1], myLocation.getLongitude()));
        		}
        	}

        	if (bHandled == false) {
                for (LatLng item : pointList){
                    builder.include(item);
                }
        	}
            
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));
        }
    }

    /**
     * Plans a driving route from aLocation, which must be set, to the destination. A successful
     * result comes back through onCalculateRouteSuccess while the fragment is resumed. A false
     * return means the request was not accepted.
     */
    final void calculateDriveRoute(LatLng destination) {
        ArrayList<NaviLatLng> from = new ArrayList<>();
        ArrayList<NaviLatLng> to = new ArrayList<>();

        from.add(new NaviLatLng(aLocation.getLatitude(), aLocation.getLongitude()));
        to.add(new NaviLatLng(destination.latitude, destination.longitude));

        boolean bOK = LorletecApplication.getInstance().getNaviManager().calculateDriveRoute(from, to, null, com.amap.api.navi.AMapNavi.DrivingDefault);
        if (!bOK) {
            ToastUtil.showToastText(getFragmentActivity(), "路线计算失败,检查参数情况");
        }
    }

    /**
     * Fills markerOptionsList with 10000 random options within latitude 35 to 41 and longitude 112
     * to 118, none tied to a WifiItem.
     */
    private void addTestMarkers() {

        for (int i = 0; i < 10000; ++i) {
            LatLng latLng = new LatLng(35 + Math.random() * 6, 112 + Math.random() * 6);
            MarkerOptions newMarkerOption = new MarkerOptions().position(latLng).title("Marker" + i).icon(iconDefault);
            markerOptionsList.add(newMarkerOption);
        }
    }

    private MapHotpotHandlerThread handleThread = null;

    /**
     * Starts a worker cluster pass when none is running. handleThread is replaced only after the
     * previous thread reports that it has finished.
     */
    final void updateMapHotpots() {
        if (handleThread == null || handleThread.isRunning() == false) {
            handleThread = new MapHotpotHandlerThread();
            handleThread.start();
        }
        else {
            aMap.clear();
            // Make the running pass stop and start over with the new camera position
            handleThread.setPositionChanged(true);
            Logger.debug("timeslamp", "正在处理数据，请等待");
        }
    }

    /**
     * Builds clusters off the main thread and posts the drawing back through timeHandler.
     * positionChanged is an AtomicBoolean because the main thread sets it while the worker polls
     * it.
     */
    class MapHotpotHandlerThread extends Thread {
        final LocationFragment fragment = LocationFragment.this;
        private static final int HANDLED_OK = 0;
        private static final int HANDLED_FAILED = 1;
        private static final int HANDLED_OMITTED = 2;

        private boolean bRunning = false;
        private AtomicBoolean positionChanged = new AtomicBoolean(false);

        private MapHotpotHandlerThread() {

        }

        public boolean isRunning() {
            return  bRunning;
        }

        public void setPositionChanged(boolean bPositionChanged) {
            positionChanged.set(bPositionChanged);
        }

        private boolean getPositionChanged() {
            return positionChanged.get();
        }

        @Override
        public void run() {
            bRunning = true;
            // An omitted pass is repeated until one completes
            while (true) {
                // resetAllMarkers returns only HANDLED_OK or HANDLED_OMITTED. Only HANDLED_OK ends
                // the loop, and each HANDLED_OMITTED restarts from the first option.
                int status = resetAllMarkers();

                if (status == HANDLED_OK || status == HANDLED_FAILED) {
                    break;
                }
            }
            bRunning = false;
        }

        /**
         * Projects each option to screen pixels and keeps the visible ones. The first visible
         * point seeds a cluster, and each later one joins the first cluster whose bounds contain
         * it or else seeds its own, so the result depends on option order. The flag is polled
         * between steps; when it is set, it is reset and the pass returns HANDLED_OMITTED at once.
         */
        private int resetAllMarkers() {
            Logger.debug(TAG, "markerOptionsList.size()=" + markerOptionsList.size());
            Projection projection = aMap.getProjection();

            markerOptionsListInView.clear();
            if (wifiItemListInView == null) {
                wifiItemListInView =  new ArrayList<WifiItem>();
            }
            else {
                wifiItemListInView.clear();
            }

            long startTime = System.currentTimeMillis();
            List<CustomizedMarkerCluster> clusterList = new ArrayList<>();

            if (markerOptionsList == null || markerOptionsList.size() == 0) {
                return HANDLED_OK;
            }

            // nIndex advances for every option, visible or not, so wifiItemList.get(nIndex) stays
            // the item behind itemOption.
            int nIndex = 0;
            for (MarkerOptions itemOption : markerOptionsList) {
                Point point = projection.toScreenLocation(itemOption.getPosition());

                if (point.x >= 0 && point.y >= 0 && point.x <= width && point.y <= height) {
                    markerOptionsListInView.add(itemOption);
                    wifiItemListInView.add(wifiItemList.get(nIndex));

                    boolean bJoinExistedCluster = false;

                    if (clusterList.size() == 0) {
                        CustomizedMarkerCluster pCluster = new CustomizedMarkerCluster(getFragmentActivity(), itemOption, projection, wifiItemList.get(nIndex));
                        clusterList.add(pCluster);
                    }
                    else {
                        for (CustomizedMarkerCluster item : clusterList) {
                            if (getPositionChanged()) {
                                setPositionChanged(false);
                                return HANDLED_OMITTED;
                            }
                            if (item.getBounds().contains(itemOption.getPosition())) {
                                item.addMarker(itemOption);
                                bJoinExistedCluster = true;
                                break;
                            }
                        }
                        if (!bJoinExistedCluster) {
                            CustomizedMarkerCluster pCluster = new CustomizedMarkerCluster(getFragmentActivity(), itemOption, projection, wifiItemList.get(nIndex));
                            clusterList.add(pCluster);
                        }
                    }
                }
                else {
                    Logger.debug(TAG, "该点不在范围内，忽略");
                }

                if (getPositionChanged()) {
                    setPositionChanged(false);
                    return HANDLED_OMITTED;
                }
                ++nIndex;
            }

            // Cluster icons are set only when more than MARKER_CLUSTER_MIN_POINT items are in
            // view. Below that, the clusters keep the options they were created with.
            if (wifiItemListInView != null && wifiItemListInView.size() > MARKER_CLUSTER_MIN_POINT) {
                for (CustomizedMarkerCluster item : clusterList) {
                    if (getPositionChanged()) {
                        setPositionChanged(false);
                        return HANDLED_OMITTED;
                    }
                    item.setPositionAndIcon();
                }
            }

            long elapsed = System.currentTimeMillis() - startTime;

            Logger.debug("timeslamp", "elapsed time=" + elapsed);

            // Drawing happens on timeHandler's thread 100 ms later: the map is cleared and one
            // marker per cluster is added.
            timeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    aMap.clear();

                    for (CustomizedMarkerCluster item : clusterList) {
                        MarkerOptions markerOptions = item.getOptions();
                        aMap.addMarker(markerOptions);
                    }
                }
            }, 100);


            return HANDLED_OK;
        }
    }

    /**
     * Main-thread counterpart of the worker pass, run for message 0. It cannot be interrupted,
     * attaches no item to clusters, always sets cluster icons and redraws at once. aMap.clear
     * removes every overlay, including the route polyline and the centre and item markers held in
     * markerList.
     */
    private void resetAllMarkers123() {
        Logger.debug(TAG, "markerOptionsList.size()=" + markerOptionsList.size());
        Projection projection = aMap.getProjection();

        markerOptionsListInView.clear();

        long startTime = System.currentTimeMillis();
        List<CustomizedMarkerCluster> clusterList = new ArrayList<>();

        for (MarkerOptions itemOption : markerOptionsList) {
            Point point = projection.toScreenLocation(itemOption.getPosition());

            if (point.x >= 0 && point.y >= 0 && point.x <= width && point.y <= height) {
                markerOptionsListInView.add(itemOption);
                boolean bJoinExistedCluster = false;

                if (clusterList.size() == 0) {
                    CustomizedMarkerCluster pCluster = new CustomizedMarkerCluster(getFragmentActivity(), itemOption, projection, null);
                    clusterList.add(pCluster);
                }
                else {
                    for (CustomizedMarkerCluster item : clusterList) {
                        if (item.getBounds().contains(itemOption.getPosition())) {
                            item.addMarker(itemOption);
                            bJoinExistedCluster = true;
                            break;
                        }
                    }
                    if (!bJoinExistedCluster) {
                        CustomizedMarkerCluster pCluster = new CustomizedMarkerCluster(getFragmentActivity(), itemOption, projection, null);
                        clusterList.add(pCluster);
                    }
                }

            }
            else {
                Logger.debug(TAG, "该点不在范围内，忽略");
            }
        }

        for (CustomizedMarkerCluster item : clusterList) {
            item.setPositionAndIcon();
        }

        long elapsed = System.currentTimeMillis() - startTime;

        Logger.debug("timeslamp", "elapsed time=" + elapsed);
        aMap.clear();
        for (CustomizedMarkerCluster item : clusterList) {
            MarkerOptions markerOptions = item.getOptions();
            aMap.addMarker(markerOptions);
        }
    }

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
	}

	@Override
	public void onCalculateRouteFailure(int errorCode) {
	}
	
	/**
	 * Draws the calculated path as a 20 px opaque blue geodesic line. The points are added to
	 * mPolylineOptions, which only the navigation click resets to null.
	 */
	@Override
	public void onCalculateRouteSuccess() {
		AMapNaviPath mNaviPath = LorletecApplication.getInstance().getNaviManager().getNaviPath();
		if(mNaviPath == null) {
			return;
		}

		if (mPolylineOptions == null) {
            mPolylineOptions = new PolylineOptions();

        }

        List<LatLng> latlngList = new ArrayList<LatLng>();
        for(NaviLatLng item : mNaviPath.getCoordList())
        {
            mPolylineOptions.add(new LatLng(item.getLatitude(), item.getLongitude()));
        }

        mPolylineOptions.width(20).color(Color.argb(255, 0, 0, 255)).geodesic(true);
        mPolyline = aMap.addPolyline(mPolylineOptions);
	}

	/**
	 * The navigation callbacks from here on take no action.
	 */
	@Override
	public void onEndEmulatorNavi() {
	}

	@Override
	public void onGetNavigationText(int type, String text) {
	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
	}

	@Override
	public void onArriveDestination() {
	}

	@Override
	public void onArrivedWayPoint(int wayPointIndex) {
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo naviInfo) {
	}

	@Override
	@Deprecated
	public void onNaviInfoUpdated(AMapNaviInfo acceptStatus) {
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onStartNavi(int naviType) {
	}

	@Override
	public void onTrafficStatusUpdate() {
	}

    /**
     * The map's location listener, cleared by deactivate. The receiver forwards each broadcast
     * position to it while it is non-null.
     */
    private LocationSource.OnLocationChangedListener mListener;

}
