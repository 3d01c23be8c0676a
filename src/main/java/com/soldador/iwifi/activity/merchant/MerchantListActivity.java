/*
 * Shows the merchants near the user's current location, narrowed by a merchant category and by a
 * discount filter that the user picks from two dropdown popups. Loading runs as a fixed chain.
 * loadData fetches the categories, that callback requests stores for the device location and the
 * intent's city, and the store callback computes distances, sorts and calls refreshList.
 * refreshList turns the two selected indexes into type strings, filters the full store list into
 * itemList and hands it to the list adapter. Popup picks come back through resultHandler, which
 * updates the indexes and filters again without a new request.
 */
package com.soldador.iwifi.activity.merchant;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.soldador.iwifi.R;
import com.soldador.iwifi.adapter.WifiMerchantAdapter;
import com.soldador.iwifi.adapter.MerchantTypeAdapter;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.base.LorletecBaseActivity;
import com.soldador.iwifi.data.ApiClient;
import com.soldador.iwifi.entity.CityInfoEntity;
import com.soldador.iwifi.entity.MerchantTypeEntity;
import com.soldador.iwifi.entity.WifiItem;
import com.soldador.iwifi.fragment.LocationFragmentUtils;
import com.soldador.iwifi.network.callback.BaseCallback;
import com.soldador.iwifi.util.ActivityNavigator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * use a function: get WIFI nearby by Longitude and Latitude
 * 获取根据商户类型的商户列表，使用用户的当前位置（经度，纬度）
 *
 */
public class MerchantListActivity extends LorletecBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Logger prefix
     */
    private static final String TAG = MerchantListActivity.class.getSimpleName();

    /**
     * current merchant category type
     */
    public static final String EXTRA_MERCHANT_CATEGORY_TYPE = "extra_merchant_category_type";

    /**
     * Key for a serializable CityInfoEntity; its cityId is sent with the store request, and when
     * it is absent loadMerchantList sends no request at all.
     */
    public static final String EXTRA_CURRENT_CITY_INFO = "extra_current_city_info";
    /**
     * 商户名称
     */
    public static final String EXTRA_MERCHANT_NAME_INFO = "extra_merchant_name_info";

    public static final String EXTRA_MERCHANT_ACTIVITIES_ITEMS = "extra_merchant_activities_items";

    /**
     * 商户列表
     */
    private ListView mLstMerchants = null;

    /**
     * 列表适配器
     */
    private WifiMerchantAdapter mMerchantListAdapter = null;

    /**
     * The filtered subset that the list adapter shows; onItemClick indexes into it, so its
     * positions match the rows on screen.
     */
    private List<WifiItem> itemList = null;
    /**
     * Every store from the last store response, sorted by distance; filtering always starts again
     * from this list, so changing a popup choice never needs a new request.
     */
    private List<WifiItem> mAllWifiItemList = null;

    /**
     * Category choices: index 0 is a synthetic "all" entry and the server categories follow from
     * index 1, so nCategorySelectedIndex lines up with positions in this list.
     */
    List<MerchantTypeEntity> merchantCategorieslist = null;

    /**
     * Held per instance, so the isSelected flags set through the filter adapter start fresh with
     * each instance of this activity.
     */
    private List<MerchantTypeEntity> merchantFilerlist = new ArrayList<MerchantTypeEntity>();

    {
        // Runs after the field initializer, so the list already exists here. It seeds the two
        // filter choices: index 0 is "all" (typeID "0", preselected) and index 1 is the discount
        // filter (typeID "1").
        if (merchantFilerlist == null) {
            merchantFilerlist = new ArrayList<MerchantTypeEntity>();
        }
            MerchantTypeEntity entity = new MerchantTypeEntity();
            entity.typeID = "0";
            entity.typeName = "全部商户";
            entity.isSelected = true;
            merchantFilerlist.add(entity);
            MerchantTypeEntity entity2 = new MerchantTypeEntity();
            entity2.typeID = "1";
            entity2.typeName = "优惠商户";
            merchantFilerlist.add(entity2);
    }

    /**
     * Clickable headers of the two dropdowns; both share mViewOnClickListener, which tells them
     * apart by view id.
     */
    private LinearLayout mMerchantAllTypeContainer = null;
    private LinearLayout mMerchantFilterContainer = null;

    TextView mTxtMerchantCategoryTag = null;
    private TextView mTxtMerchantFilerTag = null;

    /**
     * ImageView 全部分类图标
     */
    ImageView mImgMerchantCategoryLogo = null;
    /**
     * ImageView 帅选图标
     */
    ImageView mImgMerchantFilerLogo = null;

    /**
     * listener of click events of title of the condition list.
     */
    private ViewOnClickListener mViewOnClickListener = new ViewOnClickListener();

    /**
     * the passed merchant category id
     */
    private int nCategoryType = 0;



    /**
     * Last Location information
     */
    private Location mLocation = null;

    private CityInfoEntity mCurrentCityInfo;

    private View emptyView = null;

    /**
     * At most one popup exists at a time; each opening replaces it with a new instance, and the
     * touch handler sets it to null after dismissing.
     */
    PopupWindow popupwindow;

    /**
     * Toggles the popup for the tapped header. If any popup is showing, it closes it and resets
     * both arrows to "down". Otherwise it builds the popup for that header (tag 10 or 20), flips
     * that header's arrow up and shows the popup 5 px below the header.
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
                    } else {
                        // The popup must be rebuilt before showAsDropDown, because the touch
                        // handler may have set popupwindow to null.
                        initPopupWindowView(10);
                        mImgMerchantCategoryLogo.setImageResource(R.drawable.icon_gray_dropup);
                        popupwindow.showAsDropDown(v, 0, 5);
                    }
                    break;
                case R.id.merchant_filter_container:
                    if (popupwindow != null && popupwindow.isShowing()) {
                        popupwindow.dismiss();
                        mImgMerchantCategoryLogo.setImageResource(R.drawable.icon_gray_dropdown);
                        mImgMerchantFilerLogo.setImageResource(R.drawable.icon_gray_dropdown);
                    } else {
                        mImgMerchantFilerLogo.setImageResource(R.drawable.icon_gray_dropup);

                        initPopupWindowView(20);
                        popupwindow.showAsDropDown(v, 0, 5);

                    }
                    break;
            }
        }
    }

    /**
     * 显示下拉列表
     *
     * @param nTag 10-商户分类列表;20-商户筛选列表
     */
    private void initPopupWindowView(int nTag) {

        // 获取自定义布局文件popview_item.xml的视图
        View popupWindow_view = getLayoutInflater().inflate(
                R.layout.popview_item, null, false);
        // 创建PopupWindow实例,MATCH_PARENT分别是宽度和高度
        popupwindow = new PopupWindow(popupWindow_view,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

        // 自定义view添加触摸事件
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the popup's root view closes it and restores both arrows. Returning
                // false leaves the event unconsumed, so the touch still reaches views that handle
                // it.
                if (popupwindow != null && popupwindow.isShowing()) {
                    // 隐藏窗口，如果设置了点击窗口外消失即不需要此方式隐藏
                    popupwindow.dismiss();
                    mImgMerchantCategoryLogo.setImageResource(R.drawable.icon_gray_dropdown);
                    mImgMerchantFilerLogo.setImageResource(R.drawable.icon_gray_dropdown);
                    popupwindow = null;
                }
                return false;
            }
        });
        ListView lstCtSelect = (ListView) popupWindow_view.findViewById(R.id.listView_select);
        if (nTag == 10){
            if (merchantCategorieslist == null) {
                merchantCategorieslist = new ArrayList<MerchantTypeEntity>();

            }
            if (mTypeAdaper == null) {
                // The adapter gets the tag and resultHandler; the handler below expects messages
                // whose what equals that tag and whose data bundle carries "selIndex".
                mTypeAdaper = new MerchantTypeAdapter(this, merchantCategorieslist, 10, resultHandler);
            }
            lstCtSelect.setAdapter(mTypeAdaper);
        }else if (nTag == 20){
            if (mFilterAdaper == null) {
                mFilterAdaper = new MerchantTypeAdapter(this, merchantFilerlist, 20, resultHandler);
            }
            lstCtSelect.setAdapter(mFilterAdaper);
        }
    }

    /**
     * merchant category selected flag
     */
    int nCategorySelectedIndex = 0;
    /**
     * merchant filer selected flag
     */
    int nFilterSelectedIndex = 0;

    /**
     * Receives the popup picks. Case 10 is a category pick: the tag text changes only when the
     * index changes. Case 20 is a filter pick and leaves the filter tag text as it is. Both cases
     * close the popup, reset the arrows and filter again with isFirstLoad false, so nCategoryType
     * does not override the user's pick.
     */
    private Handler resultHandler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            switch (msg.what){
                case 10:
                    int selIndex = b.getInt("selIndex");
                    if (nCategorySelectedIndex != selIndex){
                        nCategorySelectedIndex = selIndex;
                        mTxtMerchantCategoryTag.setText(merchantCategorieslist.get(nCategorySelectedIndex).typeName);
                    }
                    popupwindow.dismiss();
                    mImgMerchantCategoryLogo.setImageResource(R.drawable.icon_gray_dropdown);
                    mImgMerchantFilerLogo.setImageResource(R.drawable.icon_gray_dropdown);
                    refreshList(false);
                    break;
                case 20:
                    int selIndex2 = b.getInt("selIndex");
                    if (nFilterSelectedIndex != selIndex2){
                        nFilterSelectedIndex = selIndex2;
                    }
                    popupwindow.dismiss();
                    mImgMerchantCategoryLogo.setImageResource(R.drawable.icon_gray_dropdown);
                    mImgMerchantFilerLogo.setImageResource(R.drawable.icon_gray_dropdown);
                    refreshList(false);
                    break;
            }
        }
    };

    /**
     * isFirstLoad true is used only after a store response. It first maps the category id passed
     * in the intent to its index in merchantCategorieslist and shows that category's name, so the
     * first list shown already honours the caller's category.
     */
    final void refreshList(boolean isFirstLoad){
        if (isFirstLoad){
            if (nCategoryType > 0){
                if (merchantCategorieslist != null && merchantCategorieslist.size() > 0){
                    int nCount = merchantCategorieslist.size();
                    for (int i = 0; i < nCount; i++) {
                        if (String.valueOf(nCategoryType).equals(merchantCategorieslist.get(i).typeID)){
                            nCategorySelectedIndex = i;
                            mTxtMerchantCategoryTag.setText(merchantCategorieslist.get(nCategorySelectedIndex).typeName);
                        }
                    }
                }
            }
        }

        // Index 0 maps to "0" rather than the "all" entry's own typeID "-1". For example, a
        // selected index 3 whose entry has typeID "12" sends "12", while index 0 sends "0".
        String strDestCategoryType = nCategorySelectedIndex <= 0 ? "0" : merchantCategorieslist.get(nCategorySelectedIndex).typeID;
        String strDestFilterType = nFilterSelectedIndex <= 0 ? "0" : merchantFilerlist.get(nFilterSelectedIndex).typeID;
        itemList = LocationFragmentUtils.filterWifiItemList(mAllWifiItemList, strDestCategoryType, strDestFilterType);

        // The adapter exists only after initComponents; setItems swaps in the new filtered list
        // before the redraw.
        if (mMerchantListAdapter != null) {
            mMerchantListAdapter.setItems(itemList);
            mMerchantListAdapter.notifyDataSetChanged();
        }
    }

    private MerchantTypeAdapter mTypeAdaper;

    private MerchantTypeAdapter mFilterAdaper;

    @Override
    protected String getActivityTitle() {
        return "商户";
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_merchant_list;
    }

    /**
     * 初始化 LinearLayout 的事件
     */
    private void initMerchantCategoriesInfo() {

        mMerchantAllTypeContainer = (LinearLayout) findViewById(R.id.merchant_all_type_container);
        mMerchantFilterContainer = (LinearLayout) findViewById(R.id.merchant_filter_container);

        mMerchantAllTypeContainer.setOnClickListener(mViewOnClickListener);
        mMerchantFilterContainer.setOnClickListener(mViewOnClickListener);

        mTxtMerchantCategoryTag = (TextView) findViewById(R.id.txt_merchant_category_tag);
        mTxtMerchantFilerTag = (TextView) findViewById(R.id.txt_merchant_filter_tag);

        mImgMerchantCategoryLogo = (ImageView) findViewById(R.id.img_merchant_category_logo);
        mImgMerchantFilerLogo = (ImageView) findViewById(R.id.img_merchant_filter_logo);
    }

    @Override
    protected void initComponents() {
        // Called before the layout lookups below. The intent supplies the starting category id (0
        // when absent, meaning all) and the city used for the store request.
        setTitleControlsInfo();

        nCategoryType = getIntent().getIntExtra(EXTRA_MERCHANT_CATEGORY_TYPE, 0);
        mCurrentCityInfo = (CityInfoEntity) getIntent().getSerializableExtra(
                EXTRA_CURRENT_CITY_INFO);

        initMerchantCategoriesInfo();

        mLstMerchants = (ListView) findViewById(R.id.lst_merchant_by_category);
        if (itemList == null) {
            itemList = new ArrayList<WifiItem>();
        }
        mMerchantListAdapter = new WifiMerchantAdapter(this, itemList);
        mLstMerchants.setAdapter(mMerchantListAdapter);
        // item click listener
        mLstMerchants.setOnItemClickListener(this);

        // The empty view is added to the ListView's own parent and registered with setEmptyView,
        // so the ListView shows it in place of the rows whenever the adapter has no items.
        emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_view_with_one_text, null);
        TextView textView = (TextView) (emptyView.findViewById(R.id.txt_empty_info));
        textView.setText("亲，您所选择的分类暂无商户信息喔!");
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // set empty view
        ((ViewGroup) (mLstMerchants.getParent())).addView(emptyView);
        mLstMerchants.setEmptyView(emptyView);
    }



    @Override
    protected void loadData() {
        // The empty view stays hidden while requests run, and each response path makes it visible
        // again. Categories are requested only when none are loaded; that callback then starts the
        // store request.
        emptyView.setVisibility(View.INVISIBLE);
        if (merchantCategorieslist == null || merchantCategorieslist.size() == 0) {
            ApiClient.requestStoreCategories(MerchantTypeEntity.class, new GetMerchantCategoriesHandler());
        }
    }

    /**
     * 获取商户类型信息
     */
    private class GetMerchantCategoriesHandler extends BaseCallback {

        @Override
        public void onSuccess(List<Object> list, int page, int total) {
            super.onSuccess(list, page, total);

            if (list != null && list.size() > 0) {

                if (merchantCategorieslist == null) {
                    merchantCategorieslist = new ArrayList<MerchantTypeEntity>();
                } else {
                    merchantCategorieslist.clear();
                }
                MerchantTypeEntity entity = new MerchantTypeEntity();
                entity.typeID = String.valueOf(-1);
                entity.typeName = "全部商户";
                if (nCategoryType <= 0){
                    mTxtMerchantCategoryTag.setText("全部商户");
                    entity.isSelected = true;
                } else {
                    entity.isSelected = false;
                }
                merchantCategorieslist.add(entity);

                int nIndex = 1;

                for (Object obj : list) {
                    if (obj instanceof MerchantTypeEntity) {
                        MerchantTypeEntity entity1 = (MerchantTypeEntity) obj;
                        if (nCategoryType > 0){
                            String strDestTypeID = String.valueOf(nCategoryType);
                            if (strDestTypeID.equals(entity1.typeID)){
                                nCategorySelectedIndex = nIndex;
                                mTxtMerchantCategoryTag.setText(entity1.typeName);
                            }
                        }

                        if (nCategorySelectedIndex == nIndex) {
                            entity1.isSelected = true;
                        } else {
                            entity1.isSelected = false;
                        }

                        merchantCategorieslist.add(entity1);
                        nIndex++;
                    }
                }
            }

            // refresh the screen if possible
            loadMerchantList();
        }

        @Override
        public void onSuccess(Object data, int total) {
            super.onSuccess(data, total);
            emptyView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFailed(String errorMsg, int state) {
            super.onFailed(errorMsg, state);

            // refresh the list view
            emptyView.setVisibility(View.VISIBLE);

            if (merchantCategorieslist == null) {
                merchantCategorieslist = new ArrayList<MerchantTypeEntity>();
            } else {
                merchantCategorieslist.clear();
            }

            // add all categories at index 0
            MerchantTypeEntity entity = new MerchantTypeEntity();
            entity.typeID = String.valueOf(-1);
            entity.typeName = "全部商户";
            merchantCategorieslist.add(entity);

            mTxtMerchantCategoryTag.setText("全部商户");

            loadMerchantList();
        }

    }

    /**
     * Reads the last known location from the application's stat service. Stores are requested only
     * when both the location and the city are known; otherwise nothing is requested. Any exception
     * thrown here is swallowed.
     */
    private void loadMerchantList() {
        // get the current locaiton information
        try {
            mLocation = LorletecApplication.getInstance().getStatService()
                    .getLocation();
            if (mLocation != null && mCurrentCityInfo != null) {
                ApiClient.requestStoresByLocation(
                        String.valueOf(mLocation.getLongitude()),
                        String.valueOf(mLocation.getLatitude()),
                        WifiItem.class, new GetMerchantListByCategoryId(),
                        true, mCurrentCityInfo.cityId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * WIFI列表信息
     */
    class GetMerchantListByCategoryId extends BaseCallback {

        private GetMerchantListByCategoryId() {
        }

        @Override
        public void onSuccess(List<Object> list, int page, int total) {
            super.onSuccess(list, page, total);

            emptyView.setVisibility(View.VISIBLE);


            if (list != null) {
                if (mAllWifiItemList == null) {
                    mAllWifiItemList = new ArrayList<WifiItem>();
                } else {
                    mAllWifiItemList.clear();
                }
                for (Object obj : list) {
                    if (obj instanceof WifiItem) {
                        WifiItem wifiItem = (WifiItem) obj;
                        if (mLocation != null) {
                            try {
                                LatLng srcLatLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
                                LatLng destLatLng = new LatLng(Double.parseDouble(wifiItem.latitude), Double.parseDouble(wifiItem.longtitude));
                                wifiItem.distance = AMapUtils.calculateLineDistance(srcLatLng, destLatLng);
                            } catch (NumberFormatException e) {
                            } catch (NullPointerException e) {
                            }
                        }
                        mAllWifiItemList.add((WifiItem) obj);
                    }
                }

                // Stores with distance under 0.1 sort after all others, and the rest sort nearest
                // first. For example, distances 350, 0 and 120 end up ordered 120, 350, 0, so
                // stores without a computed distance fall to the bottom.
                Collections.sort(mAllWifiItemList, new Comparator<WifiItem>() {
                    @Override
                    public int compare(WifiItem o1, WifiItem o2) {

                        int retInt = 0;
                        if (o1.distance < (double) 0.1 && o2.distance < (double) 0.1) {
                            retInt = 0;
                        } else if (o1.distance < (double) 0.1 && o2.distance > (double) 0.1) {
                            retInt = 1;
                        } else if (o1.distance > (double) 0.1 && o2.distance < (double) 0.1) {
                            retInt = -1;
                        } else {
                            if (o1.distance > o2.distance) {
                                retInt = 1;
                            } else if (o1.distance < o2.distance) {
                                retInt = -1;
                            } else {
                                retInt = 0;
                            }
                        }
                        return retInt;
                    }
                });

                // Runs with isFirstLoad true so the category id from the intent is applied once
                // the categories and stores are both loaded.
                refreshList(true);

            }
        }

        @Override
        public void onSuccess(Object data, int total) {
            super.onSuccess(data, total);
            emptyView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFailed(String errorMsg, int state) {
            super.onFailed(errorMsg, state);
            emptyView.setVisibility(View.VISIBLE);
        }

        @Override
        public List<String> getParserLevel() {
            List<String> pathList = new ArrayList<String>();
            pathList.add("list");
            return pathList;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // itemList is the same filtered list the adapter displays, so the clicked position selects
        // the matching store.
        WifiItem wifiItem = itemList.get(position);
        if (itemList != null) {
            ActivityNavigator.openMerchantDetail(this, wifiItem);
        }
    }
}
