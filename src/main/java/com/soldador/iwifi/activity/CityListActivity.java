/*
 * Shows a searchable city list sorted into letter sections and returns the city the user picks to
 * the caller as a "result_item" extra. The city list and the current city come from intent extras.
 * If the list is absent, it is fetched from the server. handleCityListData then gives each city a
 * one-letter sort key, sorts the list, and binds the adapter and section bar. Meanwhile the screen
 * takes the last location from the background service and listens for location broadcasts, turning
 * a fix into a city name with a geocode request. contacts (what the list shows) and allContacts
 * (the full set that searches filter) share the same entity objects.
 */
package com.soldador.iwifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletec.android.lib.utils.Logger;
import com.lorletec.android.lib.utils.StringUtils;
import com.soldador.iwifi.R;
import com.soldador.iwifi.adapter.CityListAdapter;
import com.soldador.iwifi.adapter.SectionBar;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.base.LorletecBaseActivity;
import com.soldador.iwifi.data.ApiClient;
import com.soldador.iwifi.entity.CityInfoEntity;
import com.soldador.iwifi.network.callback.BaseCallback;
import com.soldador.iwifi.service.IWifiServiceCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CityListActivity extends LorletecBaseActivity implements View.OnClickListener, android.widget.AdapterView.OnItemClickListener {
	public static final String EXTRA_ALL_CITY_LIST = "extra_all_city_list";
	public static final String EXTRA_CURRENT_CITY_INFO_ITEM = "extra_current_city_info_item";

	static final String TAG = CityListActivity.class.getSimpleName();

	// 从启动Intent中读取城市列表和当前城市
	@SuppressWarnings("unchecked")
    @Override
	protected void getSavedDataFromBundle(Bundle sis) {
		// The Bundle argument is not read; both values come from the launching intent, and a
		// missing extra sets the field to null, replacing the empty list it started with.
		allContacts = (List<CityInfoEntity>) getIntent().getSerializableExtra(EXTRA_ALL_CITY_LIST);
		if(allContacts != null) {
			Logger.debug(TAG, "城市列表信息已经得到");
		}
		
		mCurrentCityInfo = (CityInfoEntity) getIntent().getSerializableExtra(EXTRA_CURRENT_CITY_INFO_ITEM);
		if(mCurrentCityInfo != null) {
			Logger.debug(TAG, "定位信息已经得到");
			// Seeding cityName here lets initComponents show the name before any geocode, and
			// stops the location receiver from requesting one.
			cityName = mCurrentCityInfo.cityName;
		}
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_city_list;
	}

	@Override
	protected String getActivityTitle() {
		return "选择城市";
	}

    // 后台服务回调
    private IWifiServiceCallback mWifiServiceCallback;
    
    /**
     * Fetches the service handle from the application once and caches it; a null result is fetched
     * again on the next call.
     */
    public IWifiServiceCallback getWifiServiceCallback() {
        if (mWifiServiceCallback == null)
            mWifiServiceCallback = LorletecApplication.getInstance()
                    .getStatService();
        return mWifiServiceCallback;
    }

	@Override
	protected void initComponents() {
		setTitleControlsInfo();
		lvCity = (ListView) findViewById(R.id.lvCity);
		sbCity = (SectionBar) findViewById(R.id.sbCity);
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.setOnClickListener(this);
		// Every edit, including a deletion, re-filters the list through doSearch.
		et_search.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				doSearch();
			}
		});
		
		mTxtLocationInfo = (TextView) findViewById(R.id.txt_location_info);
		mTxtLocationInfo.setOnClickListener(this);
		// Visibility 8 is View.GONE: the current-city row stays hidden until a name is known,
		// since clicking it returns the located city.
		if(TextUtils.isEmpty(cityName)) {
			mTxtLocationInfo.setVisibility(8);
		}else {
			mTxtLocationInfo.setText(cityName);
		}
		
		mTxtGpsStatusInfo = (TextView) findViewById(R.id.txt_gps_status_info) ;
		mTxtGpsStatusInfo.setOnClickListener(this);
		
		// Any exception from the service lookup is swallowed and leaves aLocation null, so the
		// status keeps "正在定位中..." until a location broadcast arrives.
		try {
			aLocation = getWifiServiceCallback().getLocation();
			if(aLocation != null) {
				Logger.debug(TAG, "定位到得坐标是:" + aLocation.getLatitude() + "," + aLocation.getLongitude());
			}else {
				Logger.debug(TAG, "没有得到任何的坐标");
			}
		}catch(Exception e) {
			
		}
		
		mTxtGpsStatusInfo.setText("正在定位中...");
		// With a fix and no passed-in city, a geocode supplies the name; with a passed-in city the
		// fix only updates the status text and no request is made.
		if(aLocation != null) {
			// 根据坐标获取当前城市
			if(mCurrentCityInfo == null) {
				getCityInfoByLatLng(aLocation);
			}else {
				mTxtLocationInfo.setText(cityName);
				mTxtGpsStatusInfo.setText("GPS已定位");
			}
		}
		
		// Registered here and unregistered in onDestroy, so location updates are handled only
		// while this activity exists.
		registerNetworkConnection();
	}
	 
	/**
	 * bGettingCityInfo keeps at most one geocode request in flight, and every callback path clears
	 * it so a later fix can ask again; both callers pass aLocation, which is the field the request
	 * is built from.
	 */
	private void getCityInfoByLatLng(Location location) {
		if(!bGettingCityInfo) {
			bGettingCityInfo = true;
			ApiClient.requestGeocode(aLocation, String.class, new GetCurrentCityInfoHandler());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		unregisterNetworkConnection();
	}
	
	/**
	 * Walks the geocode JSON down result, addressComponent, city. Only a non-empty city shows the
	 * name and returns early; a missing key, a non-string payload or a JSONException all fall
	 * through to the failure display.
	 */
	private class GetCurrentCityInfoHandler extends BaseCallback {
		@Override
		public void onSuccess(Object t, int dataOrigin) {
			super.onSuccess(t, dataOrigin);
			
			if(t != null && (t instanceof String)) {
				try {
					JSONObject jsonObj = new JSONObject((String)t);
					if(jsonObj.has("result")) {
						jsonObj = jsonObj.getJSONObject("result");
						if(jsonObj.has("addressComponent")) {
							jsonObj = jsonObj.getJSONObject("addressComponent");
							if(jsonObj.has("city")) {
								cityName = jsonObj.getString("city");
								if(StringUtils.isNotEmpty(cityName)) {
									Logger.debug(TAG, "城市名称是:" + cityName);
									mTxtLocationInfo.setVisibility(0);
									mTxtLocationInfo.setText(cityName);
									mTxtGpsStatusInfo.setText("GPS已定位");
									
									// The loop has no break, so if several entries share the name
									// the last one wins; with no match, or with the list not
									// loaded yet, mCurrentCityInfo keeps its value and
									// handleCityListData can match the name later.
									if(contacts != null && contacts.size() > 0) {
										for(CityInfoEntity cityEntity : contacts) {
											if(cityEntity.cityName.equals(cityName)) {
												mCurrentCityInfo = cityEntity;
											}
										}
									}
									bGettingCityInfo = false;
									return;
								}
							}
						}
					}
				}catch(JSONException e) {
					
				}
			}
			mTxtLocationInfo.setVisibility(8);
			mTxtGpsStatusInfo.setText("GPS定位失败");
			bGettingCityInfo = false;
		}
		
		/**
		 * A failed request only releases the flag; the status text is left as it was, so the next
		 * location broadcast with no known city asks again.
		 */
		@Override
		public void onFailed(String strMsg, int failCode) {
			super.onFailed(strMsg, failCode);
			bGettingCityInfo = false;
		}
	}
	
	@Override
	protected int getTitleBarId() {
		return -1;
	}

	private ListView lvCity;
	private SectionBar sbCity;
	private CityListAdapter adapter;
	private TextView mTxtLocationInfo;
	private TextView mTxtGpsStatusInfo;
	private EditText et_search;
	private IntentFilter mFilter = null;
    private CurrentLocationChangedReceiver mLocationChangedReceiver = null;
    private CityInfoEntity mCurrentCityInfo = null;
    private String cityName = null;
    
	/**
	 * contacts backs the adapter and is replaced by search results; allContacts holds every city
	 * and is the set that searches filter.
	 */
	List<CityInfoEntity> contacts = new ArrayList<CityInfoEntity>();
	List<CityInfoEntity> allContacts = new ArrayList<CityInfoEntity>();
	private Location aLocation = null;
	
	private boolean bGettingCityInfo = false;
    /**
     * Each broadcast with the app's location action replaces aLocation; a null extra leaves the
     * display unchanged.
     */
    private class CurrentLocationChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("soldador.iwifi.current.lcoation"
                    .equals(action)) {
            	Logger.debug("location", "得到坐标的更新");
                Location l = (Location) intent
                        .getParcelableExtra("soldador_iwifi_current_location_info");
                aLocation = l;
                if(aLocation != null) {
                	// A geocode is requested only while no city name is known; clicking the GPS
                	// status text clears the name so the next update asks again. A known city is
                	// located as soon as a fix arrives.
                	if(TextUtils.isEmpty(cityName)) {
                		getCityInfoByLatLng(aLocation);
                	}else {
                		mTxtGpsStatusInfo.setText("GPS已定位");
                	}
                }
            }
        }
    };
    
	/**
	 * The filter and receiver are created once and reused, and a failed registration is swallowed.
	 * On API 33 and later the receiver is registered as not exported, so broadcasts from other
	 * apps are not delivered to it.
	 */
	private void registerNetworkConnection() {
        if (mFilter == null) {
        	mFilter = new IntentFilter();
        	mFilter.addAction("soldador.iwifi.current.lcoation");
        }
        if(mLocationChangedReceiver == null) {
        	mLocationChangedReceiver = new CurrentLocationChangedReceiver();
        }
        
        try {
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        		registerReceiver(mLocationChangedReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
        	} else {
        		registerReceiver(mLocationChangedReceiver, mFilter);
        	}
        }catch(Exception e){
        	
        }
    }
    
    /**
     * Exceptions, such as unregistering a receiver whose registration failed, are ignored.
     */
    private void unregisterNetworkConnection() {
    	if(mLocationChangedReceiver != null) {
    		try {
    			unregisterReceiver(mLocationChangedReceiver);
    		}catch(Exception e) {
    			
    		}
    	}
    }
	
	@SuppressLint("DefaultLocale")
	final void handleCityListData() {
		if(allContacts != null && allContacts.size() <= 0) {
			return;
		}
		contacts.clear() ;
		for (CityInfoEntity cityEntity : allContacts) {
			contacts.add(cityEntity);
			int firstLetter = cityEntity.cityName.charAt(0);
			// 字母
			if (firstLetter <= 'z' && firstLetter >= 'a') {
				// ASCII lower- and upper-case letters differ by 32: 'b' (98) becomes 'B' (66).
				firstLetter -= 32;
				cityEntity.sortKey = "" + (char) firstLetter;
			} else if (firstLetter >= 'A' && firstLetter <= 'Z') {
				cityEntity.sortKey = "" + (char) firstLetter;
			} else { // 拼音
				// pinyin4j returns every reading of the character, each with a tone digit, such as
				// "chang2" and "zhang3"; null means it has no Chinese reading.
				String[] pinyin = PinyinHelper.toHanyuPinyinStringArray((char) firstLetter);
				if (pinyin != null && pinyin.length > 0) {
					int pfl = 0;

					// For a character in FIRST_CHAR_MAPPER, the first reading that contains the
					// mapped syllable wins. For "长", "chang2" contains "chang" but "zhang3" does
					// not, so the key is 'C'. Other characters use their first reading.
					if (FIRST_CHAR_MAPPER.containsKey("" + (char) firstLetter)) {
						String val = FIRST_CHAR_MAPPER.get("" + (char) firstLetter);
						for (int i = 0; i < pinyin.length; ++i) {
							String item = pinyin[i].toLowerCase();
							if (item.contains(val)) {
								pfl = pinyin[i].charAt(0);
								break;
							}
						}
					}
					if (pfl == 0) {
						pfl = pinyin[0].charAt(0);
					}

					// If the chosen reading starts with a non-letter, neither branch runs and
					// sortKey keeps its previous value.
					if (pfl <= 'z' && pfl >= 'a') {
						pfl -= 32;
						cityEntity.sortKey = "" + (char) pfl;
					} else if (pfl >= 'A' && pfl <= 'Z') {
						cityEntity.sortKey = "" + (char) pfl;
					}
				} else { // not pinyin
					cityEntity.sortKey = "#";
				}
			}

			// The passed-in or geocoded name is matched only when no entity was chosen yet, so
			// clicking the location text returns an object from this list.
			if (this.mCurrentCityInfo == null && cityEntity.cityName.equals(cityName)) {
				mCurrentCityInfo = cityEntity;
			}
		}

		// Both lists are sorted so that a blank search, which copies allContacts, shows the same
		// order as the first list.
		Collections.sort(contacts, new PinyinComparator());
		Collections.sort(allContacts, new PinyinComparator());
		
		// The section bar takes its letters from the adapter, so the adapter must be built after
		// the sort.
		adapter = new CityListAdapter(this, contacts);
		lvCity.setAdapter(adapter);
		sbCity.setListView(lvCity);
		sbCity.setDisplayWords(adapter.getSectionLetters());

		// The listener reads the contacts field at click time, and doSearch replaces that field
		// and the adapter's items together, so a position always refers to the list on screen.
		lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Logger.debug(TAG, "postion=" + position + "value =" +contacts.get(position).cityName);
				Intent intent = new Intent();
				intent.putExtra("result_item", (Serializable) contacts.get(position));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}
	@Override
	protected void loadData() {
		if(allContacts != null && allContacts.size() > 0) {
			handleCityListData();
		}else {
			ApiClient.requestAreas(CityInfoEntity.class, new BaseCallback() {
				@Override
				public void onFailed(String msg, int failedReson) {
					super.onFailed(msg, failedReson);
				}
				
				@Override
				public void onSuccess(List<Object> t, int dataOrigin, int resultCode) {
					if(t != null && t.size() > 0) {
						if(allContacts == null) {
							allContacts = new ArrayList<CityInfoEntity>();
						}else {
							allContacts.clear();
						}
						
						for(Object obj : t) {
							if(obj instanceof CityInfoEntity) {
								CityInfoEntity cityEntity = (CityInfoEntity)obj;
								allContacts.add(cityEntity);
							}
						}
						
						handleCityListData();
					}
				}
			});
		}
	}

	/**
	 * Gives the syllable to prefer for first characters with several readings; handleCityListData
	 * looks each character up as a one-character string.
	 */
	private static final Map<String, String> FIRST_CHAR_MAPPER = new HashMap<String, String>();
	static {
		FIRST_CHAR_MAPPER.put("长", "chang");
		FIRST_CHAR_MAPPER.put("沈", "shen");
		FIRST_CHAR_MAPPER.put("厦", "xia");
		FIRST_CHAR_MAPPER.put("地", "di");
		FIRST_CHAR_MAPPER.put("重", "chong");
	}

	/** 
	 * 根据拼音来排列ListView里面的数据类 
	 */  
	class PinyinComparator implements Comparator<CityInfoEntity> {  
	  
	    @Override
	    public int compare(CityInfoEntity o1, CityInfoEntity o2) {  
	    	if(o1.sortKey.equals("@") || o2.sortKey.equals("#")) {
	    		return -1;
	    	}else if(o1.sortKey.equals("#") || o2.sortKey.equals("@")) {
	    		return 1;
	    	}else {
	    		return o1.sortKey.compareTo(o2.sortKey);  
	    	}
	    }  
	}  

	/**
	 * The non-blank word is used untrimmed and matched case-sensitively as a substring. If the
	 * adapter is not built yet, only contacts is replaced, and handleCityListData later refills it
	 * with the full list.
	 */
	final void doSearch() {
		String search_word = et_search.getText().toString();
		if ("".equals(search_word.trim())) {
			// Blank or whitespace-only input shows a copy of the whole list, so later edits to
			// contacts leave allContacts alone.
			contacts = filterCityInfo("");
			if(adapter != null) {
				adapter.setItems(contacts);
				adapter.notifyDataSetChanged();
			}
		} else {
			contacts = filterCityInfo(search_word);
			if(adapter != null) {
				adapter.setItems(contacts);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * An empty key matches every name, since every string contains ""; the result is always a new
	 * list, so the adapter never holds allContacts itself.
	 */
	private List<CityInfoEntity> filterCityInfo(String key) {
		List<CityInfoEntity> dst = new ArrayList<CityInfoEntity>();
		if (allContacts != null) {
			for (CityInfoEntity cityInfoEntity : allContacts) {
				if(cityInfoEntity.cityName.contains(key)) {
					dst.add(cityInfoEntity);
				}
			}
		} 
		return dst;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_bar_left_layout:
				finish();
				break;

			// Returns mCurrentCityInfo, which is null when the known name matched no list entry;
			// the caller then receives a null "result_item".
			case R.id.txt_location_info:
				Logger.debug(TAG, "点击了定位的信息，目前的值是:" + (mCurrentCityInfo != null? mCurrentCityInfo.cityName : "空"));
				Intent intent = new Intent();
				intent.putExtra("result_item", mCurrentCityInfo);
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
				
			// Clears the known city so the next location broadcast starts a new geocode; no
			// request is made here.
			case R.id.txt_gps_status_info:	// 在定位中
				mTxtLocationInfo.setVisibility(8);
				cityName = null;
				mCurrentCityInfo = null;
				mTxtGpsStatusInfo.setText("正在定位中...");
				
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
}
