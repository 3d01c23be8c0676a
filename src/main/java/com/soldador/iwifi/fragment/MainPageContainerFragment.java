/*
 * Shows the main page: a location header with the current city plus two tabs that swap a
 * recommendation child fragment and an attention child fragment in one container. The current city
 * comes from the saved preference, from the city list screen's result, or from geocoding the
 * device location. The geocode reply supplies a city name, and the areas request supplies the list
 * of supported cities. Whichever reply arrives second matches that name against the list, so
 * either arrival order works. A resolved city is pushed to the visible child through
 * NotifyGetCityInfoListener. Location broadcasts re-trigger geocoding when the position moves far
 * enough.
 */
package com.soldador.iwifi.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletec.android.lib.utils.Logger;
import com.soldador.iwifi.R;
import com.soldador.iwifi.activity.CityListActivity;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.base.LorletecBaseFragment;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.controls.dialog.LorletecDialog;
import com.soldador.iwifi.data.ApiClient;
import com.soldador.iwifi.entity.CityInfoEntity;
import com.soldador.iwifi.network.callback.BaseCallback;
import com.soldador.iwifi.service.IWifiServiceCallback;
import com.soldador.iwifi.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainPageContainerFragment extends LorletecBaseFragment implements View.OnClickListener {

    private static final String TAG = MainPageContainerFragment.class.getSimpleName();

    /**
     * Tab identifiers compared against mCurrentFragmentTag; TAG_FRAGMENT_NONE is the start value,
     * so the first switchFragment call always performs a transaction.
     */
    private static final int TAG_FRAGMENT_RECOMMENDATION = 0;
    private static final int TAG_FRAGMENT_ATTENTION = 1;
    private static final int TAG_FRAGMENT_NONE = -1;

    private IWifiServiceCallback mWifiServiceCallback;

    private IntentFilter mFilter = null;
    private NetworkConnectionStatusReceiver mConnectionReceiver = null;
    /**
     * Last location seen, either from the service at init or from a broadcast; it is the baseline
     * for the 0.1 degree movement test in the receiver.
     */
    private Location aLocation = null;

    /**
     * Supported-city entry whose name matched the geocoded cityName; while it is null, the geocode
     * and areas handlers still try to match, and once set they stop looking.
     */
    CityInfoEntity cityInfoEntity = null;
    /**
     * Guard so that only one geocode request is in flight; it is cleared on both success and
     * failure.
     */
    private boolean bGettingCityInfo = false;
    /**
     * City name taken from the geocode JSON, compared by exact string equality with
     * CityInfoEntity.cityName.
     */
    private String cityName = null;
    /**
     * City currently shown in the header, passed to the child fragments and compared by cityId to
     * detect a change.
     */
    CityInfoEntity mCurrentCityInfo = null;
    /**
     * Supported cities from the areas request, refilled on each non-empty reply and passed whole
     * to the city list screen.
     */
    private List<CityInfoEntity> contacts = new ArrayList<>();

    private LinearLayout mLLLocationInfoContainer = null;
    TextView mTxtCityName = null;

    private TextView mTxtRecommendation = null;
    private TextView mTxtAttention = null;

    private FragmentManager mFragmentMgr = null;
    private Fragment mRecommendationFragment = null;
    private Fragment mAttentionFragment = null;
    private int mCurrentFragmentTag = TAG_FRAGMENT_NONE;

    /**
     * The visible child fragment cast to the listener, reassigned on every tab switch; it is null
     * until the first switch.
     */
    NotifyGetCityInfoListener cityListener = null;
    /**
     * True when a saved city existed at init; a located city then does not overwrite the saved
     * preference.
     */
    private boolean bLocalSavedCityInfo = false;


    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_main_page_container;
    }

    /**
     * The filter and receiver are created once and reused, so repeated calls do not build new
     * objects.
     */
    private void registerNetworkConnection(){
        if(mFilter == null) {
            mFilter = new IntentFilter();
            mFilter.addAction("soldador.iwifi.current.lcoation");
        }

        if(mConnectionReceiver == null){
            mConnectionReceiver = new NetworkConnectionStatusReceiver();
        }

        try{
            // From API 33 the receiver must declare its export state; RECEIVER_NOT_EXPORTED
            // accepts broadcasts only from this app, which is where the location broadcast
            // originates.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getFragmentActivity().registerReceiver(mConnectionReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getFragmentActivity().registerReceiver(mConnectionReceiver, mFilter);
            }
        }catch (Exception ex){

        }
    }

    /**
     * Undoes registerNetworkConnection from onDestroy.
     */
    private void unregisterNetworkConnection(){
        if(mConnectionReceiver != null){
            try{
                getFragmentActivity().unregisterReceiver(mConnectionReceiver);
            }catch (Exception ex){

            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible again, the saved city may have been changed elsewhere.
        // It is re-read and compared by cityId; a null saved city never counts as a change.
        if(!hidden) {
            Logger.log("hidden", "从隐藏变为显示状态");
            CityInfoEntity cityInfoItemEntity = UserPrefs.getSelectedCity();
            boolean bChanged = false;
            if (cityInfoItemEntity != null) {
                if (mCurrentCityInfo == null) {
                    bChanged = true;
                } else if (!mCurrentCityInfo.cityId.equals(cityInfoItemEntity.cityId)){
                    bChanged = true;
                }
            }

            if(bChanged){
                mCurrentCityInfo = cityInfoItemEntity;
                if(cityListener != null) {
                    cityListener.setCityInfo(mCurrentCityInfo);
                }
                mTxtCityName.setText(mCurrentCityInfo.cityName);
                loadData();
            }

            // Login state is forwarded on every show, whether or not the city changed, as 1 for
            // logged in and 0 otherwise.
            if (cityListener != null) {
                boolean bLoggedin = UserPrefs.isLoggedIn(LorletecApplication.getInstance());
                cityListener.userLoginStatusChanged(bLoggedin ? 1:0);
            }


        }
    }
    /**
     * Binds the header views and routes clicks on the location block and both tabs to onClick; it
     * must run before anything writes mTxtCityName.
     */
    protected void setTitleControlsInfo(View rootView) {
        mLLLocationInfoContainer = (LinearLayout) rootView.findViewById(R.id.ll_location_info);
        mTxtCityName = (TextView) rootView.findViewById(R.id.txt_city_name);
        mTxtRecommendation = (TextView) rootView.findViewById(R.id.txt_mainpage_recommendation);
        mTxtAttention = (TextView) rootView.findViewById(R.id.txt_mainpage_attention);


        mLLLocationInfoContainer.setOnClickListener(this);
        mTxtRecommendation.setOnClickListener(this);
        mTxtAttention.setOnClickListener(this);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data != null){
            CityInfoEntity cityInfoEntity = (CityInfoEntity)data.getSerializableExtra("result_item");
            if(cityInfoEntity != null){
                boolean bChanged = false;
                if(mCurrentCityInfo == null){
                    mCurrentCityInfo = cityInfoEntity;

                    mTxtCityName.setText(mCurrentCityInfo.cityName);

                    bChanged = true;
                }else{
                    if(!cityInfoEntity.cityId.equals(mCurrentCityInfo.cityId)){
                        mCurrentCityInfo = cityInfoEntity;
                        mTxtCityName.setText(mCurrentCityInfo.cityName);

                        bChanged = true;
                    }
                }

                if(bChanged){
                    //set data to UserPrefs
                    UserPrefs.setSelectedCity(mCurrentCityInfo);
                    if(cityListener != null) {
                        cityListener.setCityInfo(mCurrentCityInfo);
                    }
                    loadData();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    private void getCurrentSupportCityList(){
        ApiClient.requestAreas(CityInfoEntity.class, new getCurrentCityInfosHandler());
    }

    /**
     * Callback for the supported-area list; only the list overload of onSuccess does work.
     */
    private class getCurrentCityInfosHandler extends BaseCallback{

        @Override
        public void onSuccess(Object data, int reserved) {
        }

        @Override
        public void onFailed(String errorMsg, int errorCode) {

        }

        @Override
        public void onSuccess(List<Object> dates, int total, int reserved) {
            // An empty or null reply keeps the previous contacts list. A non-empty reply replaces
            // it and, while cityInfoEntity is null, takes the first entry whose name equals the
            // geocoded cityName.
            if(dates != null && dates.size()>0){
                contacts.clear();
                for(Object obj : dates){
                    if(obj instanceof CityInfoEntity){
                        CityInfoEntity item = (CityInfoEntity)obj;
                        contacts.add(item);
                        if(cityInfoEntity == null && item.cityName.equals(cityName)){
                            cityInfoEntity = item;
                            // With no current city, the located one is adopted silently. With a
                            // different current city, the user is asked instead. Example: the
                            // saved city has id "A" and the location resolves to id "B", so the
                            // switch dialog is shown.
                            if(mCurrentCityInfo == null) {
                                mCurrentCityInfo = cityInfoEntity;

                                mTxtCityName.setText(cityName);
                                if(!bLocalSavedCityInfo){
                                    UserPrefs.setSelectedCity(mCurrentCityInfo);
                                    if(cityListener != null){
                                        cityListener.setCityInfo(mCurrentCityInfo);
                                    }
                                }
                            }else if(!mCurrentCityInfo.cityId.equals(cityInfoEntity.cityId)){
                                displaySwitchCityDialog(cityInfoEntity);

                            }

                            loadData();
                        }
                    }
                }
            }
        }
    }

    /**
     * Non-cancelable confirmation asking whether to switch to the located city. Confirming makes
     * the matched cityInfoEntity current, saves it and notifies the child; cancelling keeps the
     * current city.
     */
    private void displaySwitchCityDialog(CityInfoEntity aCityInfoEntity){
        LorletecDialog lorletecDialog = new LorletecDialog(getFragmentActivity()).setMessageText("定位到"+ aCityInfoEntity.cityName + ",是否切换城市?");
        lorletecDialog.setLeftButtonText("取消");

        lorletecDialog.setRightButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCurrentCityInfo = cityInfoEntity;
                mTxtCityName.setText(mCurrentCityInfo.cityName);

                UserPrefs.setSelectedCity(mCurrentCityInfo);

                if(cityListener != null){
                    cityListener.setCityInfo(mCurrentCityInfo);
                }
            }
        });
        lorletecDialog.setCancelable(false);
        lorletecDialog.setCanceledOnTouchOutside(false);
        lorletecDialog.show();
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initComponents(View rootView) {
        super.initComponents(rootView);

        setTitleControlsInfo(rootView);

        mCurrentCityInfo = UserPrefs.getSelectedCity();
        if(mCurrentCityInfo != null){
            mTxtCityName.setText(mCurrentCityInfo.cityName);
        }
        // Captured before any network reply can set mCurrentCityInfo, so it reflects only the
        // saved preference.
        bLocalSavedCityInfo = mCurrentCityInfo != null;

        // init current location
        try {
            aLocation = getWifiServiceCallback().getLocation();
            if(aLocation != null){
                Logger.log(TAG, "定位到得坐标是:" + aLocation.getLatitude() + "," + aLocation.getLongitude());
                getCityInfoByLatLng(aLocation);
            }else{
                Logger.log(TAG, "没有得到任何的坐标");
            }
        }catch (Exception e){

        }

        getCurrentSupportCityList();

        // Shows the recommendation tab first, with the saved city (possibly null) in its
        // arguments.
        switchFragment(TAG_FRAGMENT_RECOMMENDATION);

        registerNetworkConnection();
    }

    /**
     * Does nothing when the tab is already shown. Each branch nulls the other tab's reference, so
     * every switch instantiates a fresh child, gives it the current city under "current_city_info"
     * and replaces the container content through the child fragment manager.
     */
    private void switchFragment(int tag) {

        if (tag != mCurrentFragmentTag) {
            Fragment to = null;

            Bundle aBundle = new Bundle();
            aBundle.putSerializable("current_city_info", mCurrentCityInfo);

            switch (tag) {
                case TAG_FRAGMENT_RECOMMENDATION:
                    LorletecApplication.getInstance().reportEvent("RecommendButton");
                    // The city header is shown only on the recommendation tab and hidden, but
                    // keeps its space, on the attention tab.
                    mLLLocationInfoContainer.setVisibility(View.VISIBLE);

                    if (mRecommendationFragment == null) {
                        mRecommendationFragment = Fragment.instantiate(getFragmentActivity(),
                                MainPageFragment.class.getName(), null);
                    }
                    mRecommendationFragment.setArguments(aBundle);
                    to = mRecommendationFragment;
                    mAttentionFragment = null;
                    // The child classes must implement NotifyGetCityInfoListener, or this cast
                    // throws ClassCastException.
                    cityListener = (NotifyGetCityInfoListener) mRecommendationFragment;
                    break;
                case TAG_FRAGMENT_ATTENTION:
                    LorletecApplication.getInstance().reportEvent("FeedButton");
                    mLLLocationInfoContainer.setVisibility(View.INVISIBLE);
                    if (mAttentionFragment == null) {
                        mAttentionFragment = Fragment.instantiate(getFragmentActivity(),
                                UserAttentionFragment.class.getName(), aBundle);
                    }
                    mAttentionFragment.setArguments(aBundle);
                    cityListener = (NotifyGetCityInfoListener) mAttentionFragment;
                    to = mAttentionFragment;
                    mRecommendationFragment = null;
                    break;

                default:
                    break;
            }

            if (to != null) {
                if (mFragmentMgr == null) {
                    mFragmentMgr = getChildFragmentManager();
                }
                FragmentTransaction aFragmentTransaction = mFragmentMgr.beginTransaction();
                aFragmentTransaction.replace(R.id.content_container, to);
                aFragmentTransaction.commit();

                // Recorded only after a transaction was committed, so an unknown tag leaves the
                // state unchanged.
                mCurrentFragmentTag = tag;
            }
        }
    }

    /**
     * Calls while a request is pending are dropped, not queued; the location that arrives during
     * that time is not geocoded.
     */
    private void getCityInfoByLatLng(Location aLocation){
        if(!bGettingCityInfo){
            bGettingCityInfo = true;
            ApiClient.requestGeocode(aLocation, String.class, new GetCurrentCityInfoByLocationHandler());
        }
    }

    private class GetCurrentCityInfoByLocationHandler extends BaseCallback{
        @Override
        public void onSuccess(Object data, int reserved) {
            super.onSuccess(data, reserved);
            if(data != null && data instanceof String){
                try{
                    JSONObject result1 = new JSONObject((String)data);

                    if(result1.has("result")){
                        JSONObject result = result1.getJSONObject("result");
                        if(result.has("addressComponent")){
                            JSONObject component = result.getJSONObject("addressComponent");
                            //get city by current location
                            if(component.has("city")){
                                cityName = component.getString("city");

                                // The raw geocoded name is shown only when no city is selected
                                // yet; a selected city keeps its header text.
                                if(mCurrentCityInfo == null){
                                    mTxtCityName.setText(cityName);
                                }

                                // Covers the case where the areas list arrived first. The same
                                // adopt-or-ask rule as the areas handler is applied here.
                                if(cityInfoEntity == null && contacts != null && contacts.size()>0){
                                    for(final CityInfoEntity item : contacts){
                                        if(item.cityName.equals(cityName)){
                                            cityInfoEntity = item;
                                            if(mCurrentCityInfo == null) {
                                                mCurrentCityInfo = cityInfoEntity;

                                                if(!bLocalSavedCityInfo){
                                                    UserPrefs.setSelectedCity(mCurrentCityInfo);
                                                    if(cityListener != null){
                                                        cityListener.setCityInfo(mCurrentCityInfo);
                                                    }
                                                }
                                            }else if(!mCurrentCityInfo.cityId.equals(cityInfoEntity.cityId)){
                                                displaySwitchCityDialog(cityInfoEntity);
                                            }
                                            loadData();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }catch (JSONException jse){

                }
            }

            bGettingCityInfo = false;
        }

        @Override
        public void onFailed(String errorMsg, int errorCode) {
            super.onFailed(errorMsg, errorCode);
            bGettingCityInfo = false;
        }
    }

    /**
     * Obtains the service from the application on first use and caches it for later calls.
     */
    public IWifiServiceCallback getWifiServiceCallback() {
        if (mWifiServiceCallback == null) {
            mWifiServiceCallback = LorletecApplication.getInstance().getStatService();
        }
        return mWifiServiceCallback;
    }



    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterNetworkConnection();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_more_container:
                ToastUtil.showToastText(getFragmentActivity(), "点击分类中的其他");
                break;
            case R.id.ll_location_info:
                Intent intent = new Intent();
                intent.setClass(getFragmentActivity(), CityListActivity.class);
                intent.putExtra("extra_all_city_list", (Serializable) contacts);
                intent.putExtra("extra_current_city_info_item", cityInfoEntity);
                // Opens the city list with the supported cities and the located match (possibly
                // null); the pick returns through onActivityResult.
                startActivityForResult(intent, 201);
                break;
            case R.id.txt_mainpage_recommendation:
                // The tapped tab gets the highlighted background and the other tab gets the plain
                // page colour before the content switches.
                mTxtRecommendation.setBackgroundResource(R.drawable.txt_bg_customized_dark_orange);
                mTxtAttention.setBackgroundColor(getResources().getColor(R.color.bg_main));
                switchFragment(TAG_FRAGMENT_RECOMMENDATION);
                break;
            case R.id.txt_mainpage_attention:
                mTxtRecommendation.setBackgroundColor(getResources().getColor(R.color.bg_main));
                mTxtAttention.setBackgroundResource(R.drawable.txt_bg_customized_dark_orange);
                switchFragment(TAG_FRAGMENT_ATTENTION);
                break;
        }
    }

    public interface NotifyGetCityInfoListener{
        void setCityInfo(CityInfoEntity cityInfoEntity);
        /**
         * Receives 1 when the user is logged in and 0 otherwise.
         */
        void userLoginStatusChanged(int bLoginStatus);
    }

    /**
     * Reacts to in-app location broadcasts by re-geocoding only after a noticeable move.
     */
    private class NetworkConnectionStatusReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("soldador.iwifi.current.lcoation".equals(action)) {
                Logger.log("location", "得到坐标的更新");
                Parcelable parcelable = intent.getParcelableExtra("soldador_iwifi_current_location_info");

                Location currentLoaction = (Location) parcelable;

                boolean bUpdateCityInfo = false;
                // The move test uses more than 0.1 degrees on either axis. Example: latitude 30.00
                // to 30.05 with the same longitude gives 0.05, so no request is made; 30.00 to
                // 30.15 gives 0.15, so geocoding runs.
                if(aLocation == null){
                    bUpdateCityInfo = true;
                }else if(Math.abs(aLocation.getLatitude() - currentLoaction.getLatitude())> 0.1){
                    bUpdateCityInfo = true;
                }else if(Math.abs(aLocation.getLongitude() - currentLoaction.getLongitude()) > 0.1){
                    bUpdateCityInfo = true;
                }

                if(bUpdateCityInfo) {
                    getCityInfoByLatLng(currentLoaction);
                }

                // The baseline is updated on every broadcast, so many small steps below 0.1
                // degrees each never trigger a request.
                aLocation = currentLoaction;
            }
        }
    }
}
