/*
 * Builds the main page: an auto-rotating image carousel of recommendations, four category
 * shortcuts, a block of newly listed merchants and a block of hot activities. Data starts when
 * setCityInfo receives a new city and calls loadData. loadData fires three independent ApiClient
 * requests, each with its own MainPageResultHandler. That handler refills the matching list from
 * cached or network results and calls the matching render method. The carousel advances through
 * timeHandler posting mAdsPageRunnable after 3 seconds; it is rescheduled when a page is selected
 * or data is reset, and removed in onPause. onClick routes taps by view id for the category
 * containers and by tag type for the carousel, merchant and activity items.
 */
package com.soldador.iwifi.fragment;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletec.android.lib.ui.controls.indicator.IconPageIndicator;
import com.lorletec.android.lib.ui.controls.indicator.IconPagerAdapter;
import com.lorletec.android.lib.utils.Logger;
import com.lorletec.android.lib.utils.StringUtils;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.landatro.android.util.BaseUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldador.iwifi.R;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.base.LorletecBaseFragment;
import com.soldador.iwifi.data.ApiClient;
import com.soldador.iwifi.entity.CityInfoEntity;
import com.soldador.iwifi.entity.MainPageActivityEntity;
import com.soldador.iwifi.entity.MainPageRecommendationItem;
import com.soldador.iwifi.entity.MerchantPromotionItem;
import com.soldador.iwifi.entity.NewlyMerchantInfoEntity;
import com.soldador.iwifi.entity.WifiItem;
import com.soldador.iwifi.network.callback.CacheCallback;
import com.soldador.iwifi.service.IWifiServiceCallback;
import com.soldador.iwifi.util.ActivityNavigator;
import com.soldador.iwifi.util.CommonUtils;
import com.soldador.iwifi.util.DisplayOptions;
import com.soldador.iwifi.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainPageFragment extends LorletecBaseFragment implements View.OnClickListener,
		MainPageContainerFragment.NotifyGetCityInfoListener {

	public static final int FILTER_TYPE_CATEGORIES = 10;
	public static final int FILTER_TYPE_WITH_COUPON = 20;

	private static final String TAG = MainPageFragment.class.getSimpleName();

	private IconPageIndicator mIndicator;

	private IWifiServiceCallback mWifiServiceCallback;
	private boolean loadingData = false;
	/**
	 * Created the first time setViewPageData has items, then reused for every later rebuild of the
	 * carousel.
	 */
	private DisplayImageOptions options = null;
	/** the filter for the network connection status receiver **/
	private IntentFilter mFilter = null;
	/** the receiver for the network connectivity changing **/
	private NetworkConnectionStatusReceiver mConnectionReceiver = null;

	private ViewPager mViewPager = null;
	/**
	 * Holds the same list instance as mListViews, so setViewPageData changes that list in place
	 * rather than replacing it.
	 */
	private MyPagerAdapter mPagerAdapter;
	/**
	 * viewpager里显示当前页的描述信息控件对象
	 */
	TextView mTxtPagerDesc = null;

	/**
	 * viewpager显示的数据源
	 */
	private List<View> mListViews;

	/**
	 * 当前广告页的索引
	 */
	int pageIndex = -1;

	/**
	 * viewpager需要的数据
	 */
	List<MainPageRecommendationItem> items;

	/**
	 * 美食容器
	 */
	private LinearLayout mLLDelicacyContent = null;

	/**
	 * 购物容器
	 */
	private LinearLayout mLLShoppingContent = null;

	/**
	 * 酒店容器
	 */
	private LinearLayout mLLHotelContent = null;

	/**
	 * 更多类别容器
	 */
	private LinearLayout mLLMoreContent = null;
	
	/**
	 * 最新商户信息容器
	 */
	private LinearLayout mLLNewlyMerchantContainer = null;
	
	/**
	 * Starts as an empty list so initComponents can render the block before any response arrives.
	 */
	private List<NewlyMerchantInfoEntity> newlyMerchantItems = new ArrayList<NewlyMerchantInfoEntity>();
	
	/**
	 * 热门活动的容器
	 */
	private LinearLayout mLLMainPageActivitiesContainer = null;
	
	/**
	 * Starts empty for the same reason as newlyMerchantItems.
	 */
	private List<MainPageActivityEntity> mainPageActiviesItems = new ArrayList<MainPageActivityEntity>();
	
	/**
	 * 当前的城市信息
	 */
	private CityInfoEntity currentCityInfo = null;

	@Override
	protected int getFragmentLayoutId() {
		return R.layout.fragment_main_page;
	}
	
	/**
	 * create the network connection receiver instance in order to receive the
	 * network connectivity changing notification
	 */
	private void registerNetworkConnection() {
		// The filter and receiver are built once and reused, so calling this again registers the
		// same receiver object rather than a new one.
		if (mFilter == null) {
			mFilter = new IntentFilter();
			mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			mFilter.addAction("soldador.iwifi.current.lcoation");
		}
		if (mConnectionReceiver == null) {
			mConnectionReceiver = new NetworkConnectionStatusReceiver();
		}
		// From API 33 (TIRAMISU) a runtime-registered receiver must state whether it is exported;
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. Any exception from
		// registration is caught and ignored, leaving the fragment without the receiver.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				getFragmentActivity().registerReceiver(mConnectionReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getFragmentActivity().registerReceiver(mConnectionReceiver, mFilter);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * unregister the broadcast receiver
	 */
	private void unregisterNetworkConnection() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; that and any other exception are caught here.
		if (mConnectionReceiver != null) {
			try {
				getFragmentActivity().unregisterReceiver(mConnectionReceiver);
			} catch (Exception e) {

			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void loadData() {
		Logger.log(TAG, "导入附近商户的信息");
		// Does nothing until a city with a non-empty id is known. The three requests do not depend
		// on each other, and each handler redraws only its own section, so they may complete in
		// any order.
		if (currentCityInfo != null && StringUtils.isNotEmpty(currentCityInfo.cityId)) {
			ApiClient.requestRecommendations(currentCityInfo.cityId, MainPageRecommendationItem.class, new MainPageResultHandler(MainPageResultHandler.TYPE_HTTP_REQUEST_RECOMMENDATION));
			ApiClient.requestLatestStores(currentCityInfo.cityId, NewlyMerchantInfoEntity.class, new MainPageResultHandler(MainPageResultHandler.TYPE_HTTP_REQUEST_NEWLY_MERCHANT));
			ApiClient.requestHotActivities(currentCityInfo.cityId, MainPageActivityEntity.class, new MainPageResultHandler(MainPageResultHandler.TYPE_HTTP_REQUEST_HOT_ACTIVITY));
		}
	}

	/**
	 * 初始化图片轮播器的容器
	 */
	private void initViewPager(View view) {
		mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
		mIndicator = (IconPageIndicator) view.findViewById(R.id.indicator);
		mTxtPagerDesc = (TextView) view.findViewById(R.id.txt_commendation_prompt_info);
		mListViews = new ArrayList<View>();
		// This value is temporary: setViewPageData below resets it to -1 or 0 depending on whether
		// items exist.
		pageIndex = 0;
		// The adapter is given the same list object that setViewPageData later clears and refills.
		mViewPager.setAdapter(mPagerAdapter = new MyPagerAdapter(mListViews));
		mIndicator.setViewPager(mViewPager);

		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Runs for both manual swipes and auto-advance. It records the index, updates the
				// caption from items, and restarts the 3 second timer so the next automatic step
				// comes 3 seconds after this one.
				pageIndex = position;
				mTxtPagerDesc.setText(items.get(position).title);
				timeHandler.removeCallbacks(mAdsPageRunnable);
				timeHandler.postDelayed(mAdsPageRunnable, 3000L);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Usually items is still null here, so this clears the pages and empties the caption until
		// the first response arrives.
		setViewPageData();
	}

	/**
	 * 设置轮播器的数据源
	 */
	private void setViewPageData() {
		// Stops the pending auto-advance before the pages are rebuilt. pageIndex -1 marks "no
		// pages", which makes AdsPageChangeRunnable return early.
		timeHandler.removeCallbacks(mAdsPageRunnable);
		pageIndex = -1;
		if (mListViews == null) {
			mListViews = new ArrayList<View>();
		} else {
			// Cleared in place because MyPagerAdapter holds this exact list; assigning a new list
			// would leave the adapter showing the old pages.
			mListViews.clear();
		}
		if (items != null) {
			if (items.size() > 0) {
				ImageView exceptionView = null;
				// One LayoutParams instance is shared by every page image.
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				if (options == null) {
					options = DisplayOptions.getRecommendOptions(Bitmap.Config.RGB_565);
				}
				mTxtPagerDesc.setText(items.get(0).title);
				// Builds one ImageView per item, in item order. The item is stored as the tag so
				// onClick can tell which recommendation was tapped.
				for (MainPageRecommendationItem item : items) {
					exceptionView = new ImageView(getFragmentActivity());
					exceptionView.setLayoutParams(params);
					exceptionView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					ImageLoader.getInstance().displayImage(item.thumbnailImgUrl, exceptionView, options);
					exceptionView.setOnClickListener(MainPageFragment.this);
					exceptionView.setTag(item);
					mListViews.add(exceptionView);
				}
				pageIndex = 0;
				
				// Because getItemPosition returns POSITION_NONE, this notification makes the pager
				// drop and re-create every page from the refilled list.
				mPagerAdapter.notifyDataSetChanged();
				mIndicator.notifyDataSetChanged();
				
				// Auto-advance starts again only when at least one page exists.
				timeHandler.postDelayed(mAdsPageRunnable, 3000L);
			}
		}
		// pageIndex is still -1 when items is null or empty. The caption is cleared and both
		// adapter and indicator are notified, so pages from an earlier response are removed.
		if (pageIndex < 0) {
			mTxtPagerDesc.setText("");
			mPagerAdapter.notifyDataSetChanged();
			mIndicator.notifyDataSetChanged();
		}
	}

	/**
	 * 初始化类别信息的内容
	 * 
	 * @param view
	 *            父容器
	 */
	private void initMerchantCategory(View view) {
		// All four containers share this fragment's onClick, which tells them apart by view id.
		mLLDelicacyContent = (LinearLayout) view.findViewById(R.id.ll_delicacy_container);
		mLLShoppingContent = (LinearLayout) view.findViewById(R.id.ll_shopping_container);
		mLLHotelContent = (LinearLayout) view.findViewById(R.id.ll_hotel_container);
		mLLMoreContent = (LinearLayout) view.findViewById(R.id.ll_more_container);

		mLLDelicacyContent.setOnClickListener(this);
		mLLShoppingContent.setOnClickListener(this);
		mLLHotelContent.setOnClickListener(this);
		mLLMoreContent.setOnClickListener(this);
	}
	

	/**
	 * One instance is created per request, and the type passed to the constructor decides which
	 * list it fills. The network path (onSuccess with a list) and the cache path (onCacheSuccess
	 * with a list) apply the same refill logic, so cached and fresh data render identically.
	 */
	private class MainPageResultHandler extends CacheCallback {

		/**
		 * 请求推荐信息
		 */
		public static final int TYPE_HTTP_REQUEST_RECOMMENDATION = 0;

		/**
		 * 请求最新商户的信息
		 */
		public static final int TYPE_HTTP_REQUEST_NEWLY_MERCHANT = 1;
		
		/**
		 * 请求热门活动的信息
		 */
		public static final int TYPE_HTTP_REQUEST_HOT_ACTIVITY = 2;

		/**
		 * Fixed at construction; both the list-based onSuccess and onCacheSuccess branch on this
		 * field, not on the nHType argument.
		 */
		private int nHttpType = 0;

		public MainPageResultHandler(int type) {
			nHttpType = type;
		}

		@Override
		public void onSuccess(List<Object> items, int nHType, int total) {
			// Each branch clears its list before refilling, so a response replaces the earlier one
			// instead of appending. Elements of any other class are skipped, and a null or empty
			// response leaves an empty list; for the carousel, an empty list removes all pages.
			switch (nHttpType) {
			case TYPE_HTTP_REQUEST_RECOMMENDATION:
				if (MainPageFragment.this.items == null) {
					MainPageFragment.this.items = new ArrayList<MainPageRecommendationItem>();
				} else {
					MainPageFragment.this.items.clear();
				}
				if (items != null && items.size() > 0) {
					for (Object object : items) {
						if (object instanceof MainPageRecommendationItem) {
							MainPageFragment.this.items.add((MainPageRecommendationItem) object);
						}
					}
				}
				setViewPageData();
				break;
			case TYPE_HTTP_REQUEST_NEWLY_MERCHANT:
				if (MainPageFragment.this.newlyMerchantItems == null) {
					MainPageFragment.this.newlyMerchantItems = new ArrayList<NewlyMerchantInfoEntity>();
				} else {
					MainPageFragment.this.newlyMerchantItems.clear();
				}
				if (items != null && items.size() > 0) {
					for (Object object : items) {
						if (object instanceof NewlyMerchantInfoEntity) {
							MainPageFragment.this.newlyMerchantItems.add((NewlyMerchantInfoEntity) object);
						}
					}
				}
				setNewlyMerchantContainerInfo();
				break;
			case TYPE_HTTP_REQUEST_HOT_ACTIVITY:
				if (MainPageFragment.this.mainPageActiviesItems == null) {
					MainPageFragment.this.mainPageActiviesItems = new ArrayList<MainPageActivityEntity>();
				} else {
					MainPageFragment.this.mainPageActiviesItems.clear();
				}
				if (items != null && items.size() > 0) {
					for (Object object : items) {
						if (object instanceof MainPageActivityEntity) {
							MainPageFragment.this.mainPageActiviesItems.add((MainPageActivityEntity) object);
						}
					}
				}
				setMainPageActivitiesContainerInfo();
				break;
			default:
				break;
			}
		}

		@Override
		public void onSuccess(Object t, int nHType) {
			// This variant only logs the received object; it does not update any list or view.
			super.onSuccess(t, nHType);
			if (t != null) {
				Logger.log(TAG, "得到的数据是:" + t.toString());
			} else {
				Logger.log(TAG, "没有得到任何的数据");
			}
		}

		@Override
		public void onFailed(String errorMessage, int errorCode) {
			super.onFailed(errorMessage, errorCode);
			Logger.log(TAG, "错误码是:" + errorCode + ",错误信息是:" + errorMessage);
		}

		@Override
		public boolean needSaveCache() {
			return true;
		}

		@Override
		public void onCacheSuccess(List<Object> items) {
			super.onCacheSuccess(items);
			switch (nHttpType) {
			case TYPE_HTTP_REQUEST_RECOMMENDATION:
				if (MainPageFragment.this.items == null) {
					MainPageFragment.this.items = new ArrayList<MainPageRecommendationItem>();
				} else {
					MainPageFragment.this.items.clear();
				}
				if (items != null && items.size() > 0) {
					for (Object object : items) {
						if (object instanceof MainPageRecommendationItem) {
							MainPageFragment.this.items.add((MainPageRecommendationItem) object);
						}
					}
				}
				setViewPageData();
				break;
			case TYPE_HTTP_REQUEST_NEWLY_MERCHANT:
				if (MainPageFragment.this.newlyMerchantItems == null) {
					MainPageFragment.this.newlyMerchantItems = new ArrayList<NewlyMerchantInfoEntity>();
				} else {
					MainPageFragment.this.newlyMerchantItems.clear();
				}
				if (items != null && items.size() > 0) {
					for (Object object : items) {
						if (object instanceof NewlyMerchantInfoEntity) {
							MainPageFragment.this.newlyMerchantItems.add((NewlyMerchantInfoEntity) object);
						}
					}
				}
				setNewlyMerchantContainerInfo();
				break;
			case TYPE_HTTP_REQUEST_HOT_ACTIVITY:
				if (MainPageFragment.this.mainPageActiviesItems == null) {
					MainPageFragment.this.mainPageActiviesItems = new ArrayList<MainPageActivityEntity>();
				} else {
					MainPageFragment.this.mainPageActiviesItems.clear();
				}
				if (items != null && items.size() > 0) {
					for (Object object : items) {
						if (object instanceof MainPageActivityEntity) {
							MainPageFragment.this.mainPageActiviesItems.add((MainPageActivityEntity) object);
						}
					}
				}
				setMainPageActivitiesContainerInfo();
				break;
			default:
				break;
			}
		}

		@Override
		public void onCacheSuccess(Object t) {
			super.onCacheSuccess(t);
		}
	}

	/**
	 * Serves prebuilt views straight from the list it was given. getIconResId returns one drawable
	 * for every index, so all indicator icons look the same.
	 */
	public class MyPagerAdapter extends PagerAdapter implements IconPagerAdapter {

		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public int getIconResId(int index) {
			return R.drawable.ic_circle_indicator_for_huzhong;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view; instantiateItem adds the same view object back when the page
			// is needed again.
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Reports every page as gone so notifyDataSetChanged rebuilds the pager completely
			// after the list is refilled.
			return POSITION_NONE;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// Returns 0 for a null list, so the pager can be attached before any data exists.
			return mListViews == null ? 0 : mListViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			// The view itself is the page key, which isViewFromObject matches by identity.
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No state is saved, and restoreState does nothing, so pages are rebuilt from the data
			// lists instead.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * 添加最新商户信息控件进入到界面
	 */
	private void setNewlyMerchantContainerInfo() {
		// Reads mLLNewlyMerchantContainer, so it must run after initComponents has looked that
		// container up. The fragment is passed as the last argument.
		MainjPageFragmentHelper.getInstance().addNewlyMerchantControlToContainer(getFragmentActivity(), mLLNewlyMerchantContainer, newlyMerchantItems, this);
	}
	
	/**
	 * 添加热门活动信息控件进入到界面
	 */
	private void setMainPageActivitiesContainerInfo() {
		// Reads mLLMainPageActivitiesContainer, so the same ordering as
		// setNewlyMerchantContainerInfo applies.
		MainjPageFragmentHelper.getInstance().addMerchantActivitiesToContainer(getFragmentActivity(), mLLMainPageActivitiesContainer, mainPageActiviesItems, this);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void initComponents(View view) {
		super.initComponents(view);
		initViewPager(view);
		initMerchantCategory(view);
		// Expects the arguments bundle to hold a serializable CityInfoEntity under
		// "current_city_info". When it is absent, currentCityInfo stays null and loadData does
		// nothing until setCityInfo supplies a city.
		currentCityInfo = (CityInfoEntity) getArguments().getSerializable("current_city_info");
		if (currentCityInfo != null) {
			Logger.log("city", "currentCityInfo=" + currentCityInfo.toString());
		} else {
			Logger.log("city", "currentCityInfo=null");
		}
		mLLNewlyMerchantContainer = (LinearLayout)view.findViewById(R.id.ll_newly_merchant_container);
		// The first render uses the still-empty lists; handler callbacks call this method again
		// with real data.
		setNewlyMerchantContainerInfo();
		
		mLLMainPageActivitiesContainer = (LinearLayout) view.findViewById(R.id.ll_activities_container);
		setMainPageActivitiesContainerInfo();
		
		// Registered here and unregistered in onDestroy.
		registerNetworkConnection();
		// These lines only log a dimension value and the screen density.
		Logger.log("dddddddd", "dimen_60_dip value = " + getResources().getDimension(R.dimen.dimen_60_dip));
		DisplayMetrics dm = new DisplayMetrics();
		getFragmentActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		Logger.log("dddddddd", "dm.densityDpi = " + dm.densityDpi);
	}

	/**
	 * Fetches the service from the application on first call and keeps it for later calls.
	 */
	public IWifiServiceCallback getWifiServiceCallback() {
		if (mWifiServiceCallback == null) {
			mWifiServiceCallback = LorletecApplication.getInstance().getStatService();
		}
		return mWifiServiceCallback;
	}

	public View getWifiMapView(Marker marker, WifiItem entity, AMap aMap) {
		View mapView = LayoutInflater.from(getFragmentActivity()).inflate(R.layout.view_marker_pop, null);
		// The popup is 88% of the screen width, cut to whole pixels: on a 1080 px screen, 1080 *
		// 0.88 = 950.4 becomes 950.
		mapView.findViewById(R.id.marker_pop).setLayoutParams(new FrameLayout.LayoutParams((int) (CommonUtils.getScreenWidth(getFragmentActivity()) * 0.88f), FrameLayout.LayoutParams.WRAP_CONTENT));
		BaseUtil.setText(mapView, R.id.txt_merchant_name, entity.merchantName);
		BaseUtil.setText(mapView, R.id.txt_distance, generateDistanceContent(entity.distance));
		BaseUtil.setText(mapView, R.id.txt_address, entity.merchantAddress);
		// Attaches the item to the marker so code that later handles the marker can read it back.
		marker.setObject(entity);
		return mapView;
	}

	/**
	 * Returns true only when the first tag map holds a non-empty "thumb" value; later tags are not
	 * checked. A null entity or an empty tag list gives false.
	 */
	public static boolean isValidMerchantIconUrl(WifiItem entity) {
		boolean flag = false;
		if (entity != null && entity.merchantTypeTags != null && entity.merchantTypeTags.size() > 0) {
			Map<String, String> map = entity.merchantTypeTags.get(0);
			if (map.containsKey("thumb")) {
				if (StringUtils.isNotEmpty(map.get("thumb"))) {
					flag = true;
				}
			}
		}
		return flag;
	}

	/**
	 * Same check as the WifiItem overload, applied to a tag list passed in directly.
	 */
	public static boolean isValidMerchantIconUrl(ArrayList<HashMap<String, String>> merchantTypeTags) {
		boolean flag = false;
		if (merchantTypeTags != null && merchantTypeTags.size() > 0) {
			Map<String, String> map = merchantTypeTags.get(0);
			if (map.containsKey("thumb")) {
				if (StringUtils.isNotEmpty(map.get("thumb"))) {
					flag = true;
				}
			}
		}
		return flag;
	}

	/**
	 * Returns the largest absolute longitude difference (index 0) and latitude difference (index
	 * 1) from the base point. Example: base lat 30.0, lon 120.0 with points (30.2, 120.1) and
	 * (29.9, 120.3) gives {0.3, 0.2}. A null base returns null; a null or empty list returns {0,
	 * 0}.
	 */
	private double[] computeMapDisplay(List<LatLng> latlngs, Location baseLatlng) {
		double result[] = new double[] { 0.0d, 0.0d };
		if (baseLatlng == null) {
			return null;
		}
		if (latlngs != null && latlngs.size() > 0) {
			for (LatLng latlng : latlngs) {
				double lonDif = Math.abs(latlng.longitude - baseLatlng.getLongitude());
				double latDif = Math.abs(latlng.latitude - baseLatlng.getLatitude());
				if (lonDif > result[0]) {
					result[0] = lonDif;
				}
				if (latDif > result[1]) {
					result[1] = latDif;
				}
			}
		}
		return result;
	}

	/**
	 * Created with no Looper argument, so it posts to the Looper of the thread that constructs the
	 * fragment.
	 */
	Handler timeHandler = new Handler();
	AdsPageChangeRunnable mAdsPageRunnable = new AdsPageChangeRunnable();

	class AdsPageChangeRunnable implements Runnable {

		private AdsPageChangeRunnable() {
		}

		@Override
		public void run() {
			// A negative index means setViewPageData found no pages.
			if (pageIndex < 0)
				return;
			if (MainPageFragment.this.items == null || MainPageFragment.this.items.size() <= 0)
				return;

			int total = items.size();
			// Wraps around: with 3 items at index 2, (2 + 1) % 3 = 0 returns to the first page.
			// The runnable does not post itself again; only onPageSelected, setViewPageData and
			// onResume schedule it.
			pageIndex = (pageIndex + 1) % total;
			mIndicator.setCurrentItem(pageIndex);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts auto-advance after the fragment comes back; onPause removes it so nothing
		// rotates while the page is hidden.
		timeHandler.postDelayed(mAdsPageRunnable, 3000L);
	}

	@Override
	public void onPause() {
		super.onPause();
		timeHandler.removeCallbacks(mAdsPageRunnable);
	}

	/**
	 * 生成距离的内容, 根据距离的长度, 返回对应的内容
	 * @param distance, 距离的长度, 单位为米
	 */
	private String generateDistanceContent(double distance) {
		// Returns "未知" (unknown) below 0.1 m. Otherwise the distance is cut to whole metres: 850.9
		// gives "850m", 1000.7 gives "1000m", and 2560 gives "2.6km" through the one-decimal
		// format.
		StringBuilder sb = new StringBuilder();
		if (distance < 0.1) {
			return "未知";
		}
		Double ceil = new Double(distance);
		int distanceMi = ceil.intValue();
		if (distanceMi <= 1000) {
			sb.append(distanceMi + "m");
		} else {
			DecimalFormat decimalFormat = new DecimalFormat("0.0");
			sb.append(decimalFormat.format((double) distanceMi / (double) 1000) + "km");
		}
		return sb.toString();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration done in initComponents.
		unregisterNetworkConnection();
	}

	@Override
	public void onClick(View view) {
		// Each category container opens the merchant list with its own fixed number as the second
		// argument: 1, 30, 107, or 0 for "more".
		switch (view.getId()) {
		case R.id.ll_delicacy_container:
			// 打开美食的商户列表
			ActivityNavigator.openMerchantList(getFragmentActivity(), 1, currentCityInfo);
			break;
		case R.id.ll_shopping_container:
			// 打开购物的商户列表
			ActivityNavigator.openMerchantList(getFragmentActivity(), 30, currentCityInfo);
			break;
		case R.id.ll_hotel_container:
			// 打开酒店的商户列表
			ActivityNavigator.openMerchantList(getFragmentActivity(), 107, currentCityInfo);
			break;
		case R.id.ll_more_container:
			// 打开更多类别
			ActivityNavigator.openMerchantList(getFragmentActivity(), 0, currentCityInfo);
			break;
		default:
			break;
		}
		// The tag checks run after the id switch and do not depend on it. Carousel images are
		// tagged in setViewPageData; newly listed merchant and activity views carry their entity
		// as the tag.
		if (view.getTag() != null && view.getTag() instanceof NewlyMerchantInfoEntity) {
			// 点击的是首页的新商户的推荐
			NewlyMerchantInfoEntity newlyMerchantInfoEntity = (NewlyMerchantInfoEntity) view.getTag();
			// An id of "0" marks a link item that opens jumpUrl as a web page; any other id is
			// treated as a merchant id for the detail screen.
			if ("0".equals(newlyMerchantInfoEntity.id)) {
				// 界面的跳转
				ActivityNavigator.openWebUrl(getFragmentActivity(), newlyMerchantInfoEntity.jumpUrl, newlyMerchantInfoEntity.name);
			} else {
				// 跳转到商户的详情界面
				WifiItem wifiItem = new WifiItem();
				wifiItem.merchantId = newlyMerchantInfoEntity.id;
				wifiItem.merchantName = newlyMerchantInfoEntity.name;
				ActivityNavigator.openMerchantDetail(getFragmentActivity(), wifiItem);
			}
		}
		if (view.getTag() != null && view.getTag() instanceof MainPageActivityEntity) {
			// 点击的是首页的活动的推荐
			MainPageActivityEntity mainPageActivityEntity = (MainPageActivityEntity) view.getTag();
			// The same "0" rule applies: links open as web pages. Otherwise a
			// MerchantPromotionItem is built from the activity fields, with isRecommended false
			// and status -1 set as fixed values.
			if ("0".equals(mainPageActivityEntity.id)) {
				// URL的跳转
				ActivityNavigator.openWebUrl(getFragmentActivity(), mainPageActivityEntity.jumpUrl, mainPageActivityEntity.merchantName);
			} else {
				// 跳转到活动的详情界面
				MerchantPromotionItem entity = new MerchantPromotionItem();
				entity.promotionId = mainPageActivityEntity.id;
				entity.promotionTitle = mainPageActivityEntity.title;
				entity.promotionContent = mainPageActivityEntity.content;
				entity.promotionImg = mainPageActivityEntity.thumbnailUrl;
				entity.isRecommended = false;
				entity.promotionStartTime = mainPageActivityEntity.startTime;
				entity.promotionEndTime = mainPageActivityEntity.endTime;
				entity.status = -1;
				ActivityNavigator.openMerchantActivityDetail(getFragmentActivity(), entity, mainPageActivityEntity.merchantName, null, null);
			}
		}
		if (view.getTag() != null && view.getTag() instanceof MainPageRecommendationItem) {
			// 点击的是首页的轮播推荐
			MainPageRecommendationItem item = (MainPageRecommendationItem) view.getTag();
			// jumpType 1 opens jumpUrl as a web page. Type 2 treats jumpUrl as a merchant id. Type
			// 3 treats jumpUrl as JSON for a promotion and parses it with fastjson, ignoring any
			// parse or navigation exception. Any other value shows the "非正确的类型" (wrong type)
			// toast.
			switch (item.jumpType) {
			case 1:
				ActivityNavigator.openWebUrl(getFragmentActivity(), item.jumpUrl, item.title);
				break;
			case 2:
				WifiItem wifiItem = new WifiItem();
				wifiItem.merchantId = item.jumpUrl;
				wifiItem.merchantName = "";
				ActivityNavigator.openMerchantDetail(getFragmentActivity(), wifiItem);
				break;
			case 3:
				if (StringUtils.isNotEmpty(item.jumpUrl)) {
					try {
						MerchantPromotionItem jumpPromotionItem = com.alibaba.fastjson.JSON.parseObject(item.jumpUrl, MerchantPromotionItem.class);
						ActivityNavigator.openMerchantActivityDetail(getFragmentActivity(), jumpPromotionItem, jumpPromotionItem.promotionTitle, null, null);
					} catch (Exception e) {
					}
				}
				break;
			default:
				ToastUtil.showToastText(getFragmentActivity(), "非正确的类型");
				break;
			}
		}
	}

	/**
	 * the broadcast receiver for the network connection status
	 * 
	 */
	private class NetworkConnectionStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Connectivity changes are only logged here, as connected or disconnected; no data is
			// reloaded.
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				Logger.log(TAG, "连接状态发生改变");
				ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = manager.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					Logger.log(TAG, "网络已经连接");
				} else {
					Logger.log(TAG, "网络断开");
				}
			} else if ("soldador.iwifi.current.lcoation".equals(intent.getAction())) {
				Logger.log("location", "得到坐标的更新");
				Location location = (Location) intent.getParcelableExtra("soldador_iwifi_current_location_info");
			}
		}
	}

	@Override
	public void userLoginStatusChanged(int loginStatus) {

	}

	@Override
	public void setCityInfo(CityInfoEntity cityInfo) {
		// A reload is needed only for a non-null city that either is the first one or has a
		// different cityId. For example, current "A" with new "A" gives false, so the old object
		// stays; a null cityInfo also keeps the current city.
		boolean needReloadData = cityInfo == null ? false : (currentCityInfo == null ? true : !cityInfo.cityId.equals(currentCityInfo.cityId));
		if (cityInfo != null) {
			Logger.log("city", "setCityInfo cityInfo = " + cityInfo.toString());
		}
		if (needReloadData) {
			// 数据进行更新
			this.currentCityInfo = cityInfo;

			loadData();
		}
	}
}
