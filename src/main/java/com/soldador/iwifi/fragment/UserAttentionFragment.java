/*
 * Lists recent updates from merchants the logged-in user follows. loadData checks the login state.
 * When logged out, it shows a dialog that cannot be dismissed by back or an outside tap and that
 * leads to registration. When logged in, it requests page 1 of followed merchants.
 * GetUserAttentionResultHandler flattens the reply into itemsList: each activity becomes its own
 * entry, and product entries take the time of their newest product. The list is then sorted newest
 * first and handed to the adapter. onResume and userLoginStatusChanged decide whether to reload or
 * clear the list. A broadcast receiver, registered in initComponents and removed in onDestroy,
 * keeps the last location it was sent.
 */
package com.soldador.iwifi.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletec.android.lib.utils.Logger;
import com.soldador.iwifi.R;
import com.soldador.iwifi.adapter.AttentionMerchantAdapter;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.base.LorletecBaseFragment;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.controls.dialog.LorletecDialog;
import com.soldador.iwifi.data.ApiClient;
import com.soldador.iwifi.entity.CityInfoEntity;
import com.soldador.iwifi.entity.MainPageActivityEntity;
import com.soldador.iwifi.entity.MerchantProductItem;
import com.soldador.iwifi.entity.UserAttentionMerchantEntity;
import com.soldador.iwifi.network.callback.BaseCallback;
import com.soldador.iwifi.service.IWifiServiceCallback;
import com.soldador.iwifi.util.ActivityNavigator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 类描述：        用户关注的商户动态
 */
public class UserAttentionFragment extends LorletecBaseFragment implements View.OnClickListener,MainPageContainerFragment.NotifyGetCityInfoListener
{
    private static final String TAG = UserAttentionFragment.class.getSimpleName();
    /**
     * Built on first registration and reused, so unregistering removes the same receiver instance.
     */
    private IntentFilter mFilter = null;
    private NetworkConnectionStatusReceiver mConnectionReceiver = null;
    /**
     * The last location taken from the location broadcast. It is replaced on every matching
     * broadcast.
     */
    private Location aLocation = null;
    private ListView mLstUserAttention = null;
    /**
     * The same list instance is given to the adapter and then cleared and refilled in place.
     * setItems and notifyDataSetChanged follow each change so the ListView redraws.
     */
    private List<UserAttentionMerchantEntity> itemsList = new ArrayList<UserAttentionMerchantEntity>();
    private AttentionMerchantAdapter mAttentionAdaper = null;
    private IWifiServiceCallback mWifiServiceCallback;
    private CityInfoEntity currentCityInfo = null;
    private LorletecDialog loginDialog = null;
    /**
     * Set to true just before the request, and set back to false in each handler callback.
     * onResume checks it so a second request is not started while one is pending.
     */
    private boolean loadingData = false;
    /**
     * Assigned only in initComponents. loadData and every callback use it without a null check, so
     * they must run after the views are built.
     */
    private View emptyView = null;
    private TextView mTxtEmptyInfo;


    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_mainpage_user_attentions;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 注册接收器
     */
    private void registerNetworkConnection(){
        if(mFilter == null){
            mFilter = new IntentFilter();
            mFilter.addAction("soldador.iwifi.current.lcoation");
        }

        if(mConnectionReceiver == null){
            mConnectionReceiver = new NetworkConnectionStatusReceiver();
        }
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
     * 解除接收器
     */
    private void unregisterNetworkConnection(){
        // Called from onDestroy. Unregistering a receiver that was never registered throws, and
        // that exception is swallowed.
        if(mConnectionReceiver != null){
            try {
                getFragmentActivity().unregisterReceiver(mConnectionReceiver);
            }catch (Exception ex){

            }
        }
    }
    private class NetworkConnectionStatusReceiver extends BroadcastReceiver{


        @Override
        public void onReceive(Context context, Intent intent) {

            // Calling equals on the constant means a null action simply does not match.
            if("soldador.iwifi.current.lcoation".equals(intent.getAction())){
                Logger.log("location", "得到坐标的更新");
                Location mLocation = intent.getParcelableExtra("soldador_iwifi_current_location_info");
                // 坐标偏移超过0.1度时暂不做处理
                if (aLocation != null) {
                    double latitude_distance = Math.abs(aLocation.getLatitude() - mLocation.getLatitude());

                    if (latitude_distance > 0.1) {
                    } else if (Math.abs(aLocation.getLongitude() - mLocation.getLongitude()) > 0.1) {
                    }
                }
                // This runs for every matching broadcast, whatever the offset, so aLocation always
                // holds the newest location.
                aLocation = mLocation;
            }
        }
    }

    @Override
    protected void loadData() {
        if(!UserPrefs.isLoggedIn(getFragmentActivity())){
            // The dialog is built once and reused. The isShowing check below stops repeated loads,
            // for example on each resume, from stacking show calls.
            if(loginDialog == null){
                loginDialog = new LorletecDialog(getFragmentActivity());
                loginDialog.setMessageText("您还没有登录噢，赶紧去登录吧!");
                loginDialog.setLeftButtonText("取消");
                loginDialog.setRightButton("去登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityNavigator.openRegister((Context) getFragmentActivity(), false);
                    }
                });
                loginDialog.setCancelable(false);
                loginDialog.setCanceledOnTouchOutside(false);
            }
            if(!loginDialog.isShowing()){
                loginDialog.show();
            }
        }else {
            // The empty view is hidden while the request is pending, so the empty message does not
            // appear before the result arrives. Each callback makes it visible again.
            loadingData = true;
            emptyView.setVisibility(View.INVISIBLE);
            // Only page 1 is requested.
            ApiClient.requestAttentions(1,UserAttentionMerchantEntity.class,new GetUserAttentionResultHandler());
        }
    }

    @Override
    protected void initComponents(View layoutRoot) {
        super.initComponents(layoutRoot);
        Bundle args = getArguments();
        // This assumes the fragment was created with an arguments bundle, because args is used
        // without a null check. A missing city key only logs null.
        currentCityInfo = (CityInfoEntity)args.getSerializable("current_city_info");
        if(currentCityInfo != null){
            Logger.log("city", "currentCityInfo="+currentCityInfo.toString());
        }else {
            Logger.log("city", "currentCityInfo=null");
        }
        mLstUserAttention = (ListView)layoutRoot.findViewById(R.id.lst_user_attention_merchant);
        // The adapter is created once and bound to itemsList, so a rebuilt view shows the items
        // that are already loaded.
        if(mAttentionAdaper == null){
            mAttentionAdaper = new AttentionMerchantAdapter(getFragmentActivity(),this,itemsList);
        }
        mLstUserAttention.setAdapter(mAttentionAdaper);

        // The view is inflated with no parent, so its layout params are set by hand before it
        // joins the ListView's parent. setEmptyView then lets the ListView show it whenever the
        // adapter is empty.
        emptyView = LayoutInflater.from(getFragmentActivity()).inflate(
                R.layout.layout_empty_view_with_one_text, null);

        mTxtEmptyInfo = (TextView)emptyView.findViewById(R.id.txt_empty_info);
        if(UserPrefs.isLoggedIn(getFragmentActivity())){
            mTxtEmptyInfo.setText("您所关注的商户还没有动态信息，去关注更多店铺吧！");
        }else {
            mTxtEmptyInfo.setText("您还没有登录，暂无关注商家动态信息展示，赶紧去登录吧！");
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(params);
        ((ViewGroup) mLstUserAttention.getParent()).addView(emptyView);
        mLstUserAttention.setEmptyView(emptyView);
        registerNetworkConnection();
    }

    @Override
    public void onClick(View view) {

    }
    /**
     * Fetched from the application on first use and cached after that.
     */
    public IWifiServiceCallback getWifiServiceCallback() {
        if(mWifiServiceCallback == null){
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

        if(UserPrefs.isLoggedIn(getFragmentActivity())){
            if(mTxtEmptyInfo != null){
                mTxtEmptyInfo.setText("您所关注的商户还没有动态信息，去关注更多店铺吧！");
            }
            // A reload happens when the list is empty. When the list has items, it happens only if
            // the foreground flag is set, and that flag is reset so it triggers once. Example: the
            // list has 5 items and isForeground is false, so there is no reload. If isForeground
            // is true, it is reset to false and the list reloads. In every case, no request starts
            // while loadingData is true.
            boolean needToLoad = true;
            if(itemsList != null && itemsList.size() != 0){
                if(UserPrefs.isForeground()) {
                    UserPrefs.setForeground(false);
                }else {
                    needToLoad = false;
                }
            }
            if(needToLoad && !loadingData){
                loadData();
            }
        }else {
            // When logged out, the list is emptied in place so the adapter shows the empty view
            // with the login message.
            if(itemsList == null){
                itemsList = new ArrayList<UserAttentionMerchantEntity>();
            }else {
                itemsList.clear();
            }
            mAttentionAdaper.setItems(itemsList);
            mAttentionAdaper.notifyDataSetChanged();
            if(mTxtEmptyInfo != null){
                mTxtEmptyInfo.setText("您还没有登录，暂无关注商家动态信息展示，赶紧去登录吧！");
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterNetworkConnection();
    }

    @Override
    public void setCityInfo(CityInfoEntity currentCityInfo) {
        this.currentCityInfo = currentCityInfo;
    }

    @Override
    public void userLoginStatusChanged(int iStatus) {
        switch (iStatus){
            case 0:
                if(itemsList == null){
                    itemsList = new ArrayList<UserAttentionMerchantEntity>();
                }else {
                    itemsList.clear();
                }
                mAttentionAdaper.setItems(itemsList);
                mAttentionAdaper.notifyDataSetChanged();
                if(mTxtEmptyInfo != null){
                    mTxtEmptyInfo.setText("您还没有登录，暂无关注商家动态信息展示，赶紧去登录吧！");
                }
                break;
            case 1:
                if(mTxtEmptyInfo != null){
                    mTxtEmptyInfo.setText("您还没有登录，暂无关注商家动态信息展示，赶紧去登录吧！");
                }
                loadData();
                break;
            default:
                break;
        }
    }

    private class GetUserAttentionResultHandler extends BaseCallback
    {
        @Override
        public void onSuccess(Object responseBody, int statusCode) {
            super.onSuccess(responseBody, statusCode);
            if (responseBody != null) {
                Logger.log(TAG, "得到的数据是:" + responseBody.toString());
            } else {
                Logger.log(TAG, "没有得到任何的数据");
            }
            loadingData = false;
            emptyView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(List<Object> items, int page, int itemCount) {
            super.onSuccess(items, page, itemCount);
            emptyView.setVisibility(View.VISIBLE);
            if(items != null && items.size() > 0){
                if(itemsList == null){
                    itemsList = new ArrayList<UserAttentionMerchantEntity>();
                }else {
                    itemsList.clear();
                }
                // Objects of any other type are skipped.
                for(Object object:items){
                    if(object instanceof UserAttentionMerchantEntity){
                        UserAttentionMerchantEntity baseItem = (UserAttentionMerchantEntity)object;
                        // An activity entry with activities is split into one entry per activity.
                        // Each copy takes the merchant fields and uses the activity's updateTime
                        // as its publish time, so a merchant with 3 activities gives 3 entries.
                        // With no activities, the entry is added as it is.
                        if(baseItem.contentType == 1){
                            if(baseItem.activityEntities != null && baseItem.activityEntities.size() > 0){
                                // 每条活动拆分成一条独立的动态
                                for(MainPageActivityEntity activityEntity:baseItem.activityEntities){
                                    UserAttentionMerchantEntity temp = new UserAttentionMerchantEntity();
                                    temp.merchantId = baseItem.merchantId;
                                    temp.merchantName = baseItem.merchantName;
                                    temp.merchantLogoUrl = baseItem.merchantLogoUrl;
                                    temp.contentType = baseItem.contentType;
                                    temp.publishTimeWithMilliSecond = activityEntity.updateTime;
                                    temp.longitude = baseItem.longitude;
                                    temp.latitude = baseItem.latitude;
                                    temp.activityEntity = activityEntity;
                                    itemsList.add(temp);
                                }
                            }else {
                                itemsList.add(baseItem);
                            }
                        }else if(baseItem.contentType == 2){
                            if(baseItem.newlyProductItems != null && baseItem.newlyProductItems.size() > 0){
                                long publishTime = baseItem.newlyProductItems.get(0).updateTime;
                                for(MerchantProductItem productItem:baseItem.newlyProductItems){
                                    if(productItem.updateTime > publishTime){
                                        publishTime = productItem.updateTime;
                                    }
                                }
                                baseItem.publishTimeWithMilliSecond = publishTime;
                            }
                            itemsList.add(baseItem);
                        }else {
                            itemsList.add(baseItem);
                        }
                    }
                }
                // 按发布时间倒序排列
                Collections.sort(itemsList, new Comparator<UserAttentionMerchantEntity>() {
                    @Override
                    public int compare(UserAttentionMerchantEntity lhs, UserAttentionMerchantEntity rhs) {
                        if(lhs.publishTimeWithMilliSecond > rhs.publishTimeWithMilliSecond){
                            return -1;
                        }else if(lhs.publishTimeWithMilliSecond < rhs.publishTimeWithMilliSecond){
                            return 1;
                        }else {
                            return 0;
                        }
                    }
                });
                if(mAttentionAdaper != null){
                    mAttentionAdaper.setItems(itemsList);
                    mAttentionAdaper.notifyDataSetChanged();
                }

            }else {
                if(itemsList == null){
                    itemsList = new ArrayList<UserAttentionMerchantEntity>();
                }else {
                    itemsList.clear();
                }
                if(mAttentionAdaper != null){
                    mAttentionAdaper.setItems(itemsList);
                    mAttentionAdaper.notifyDataSetChanged();
                }
            }

            // Reset only after the adapter has been updated, so onResume can start the next load.
            loadingData = false;
        }

        @Override
        public void onFailed(String message, int statusCode) {
            super.onFailed(message, statusCode);
            Logger.log(TAG, "请求错误，错误码是:" + statusCode + ",错误信息是:" + message);
            loadingData = false;
            emptyView.setVisibility(View.VISIBLE);
        }
    }


}
