/*
 * Lets the user pick one coupon for an order from the list passed in the intent. A synthetic
 * "不参与优惠活动" entry is appended to a non-empty list and preselected unless the caller supplies an
 * index. A tap marks the row, returns its index under "selectedIndex" with -1 standing for the
 * appended entry, and closes the screen. An empty or missing list leaves the adapter empty so the
 * inflated empty view shows instead.
 */
package com.soldador.iwifi.activity.merchant;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.soldador.iwifi.R;
import com.soldador.iwifi.adapter.StoreCouponAdapter;
import com.soldador.iwifi.base.LorletecBaseActivity;
import com.soldador.iwifi.entity.StoreCouponEntity;

import java.util.ArrayList;
import java.util.List;

public class StoreOrderCouponListActivity extends LorletecBaseActivity implements AdapterView.OnItemClickListener {
    public static final String EXTRA_STORE_ORDER_COUPON_ITEMS = "extra_store_order_coupon_items";
    public static final String EXTRA_CURRENT_SELECTED_COUPON_INDEX = "extra_current_selected_coupon_index";

    private ListView lst;
    private List<StoreCouponEntity> datas;
    private StoreCouponAdapter mCouponListAdapter;
    /**
     * -1 means no coupon was chosen by the caller, which is the same value returned for the
     * appended opt-out row.
     */
    private int nSelected = -1;
    private LinearLayout mContainerNoStoreCoupons = null;

    @Override
    protected String getActivityTitle() {
        return "优惠活动";
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_store_coupon_list;
    }

    @Override
    protected void initComponents() {
        setTitleControlsInfo();

        lst = (ListView) findViewById(R.id.lst);
        // The intent's list is cast unchecked, and the opt-out entry is appended to this same
        // object.
        datas = (List<StoreCouponEntity>) getIntent().getSerializableExtra(EXTRA_STORE_ORDER_COUPON_ITEMS);
        nSelected = getIntent().getIntExtra(EXTRA_CURRENT_SELECTED_COUPON_INDEX, -1);

        // Only a non-empty list gets the opt-out entry, so the screen never shows a lone opt-out
        // row.
        if (datas != null && datas.size() > 0) {
            //在优惠券列表末尾添加不参与优惠活动的优惠券
            StoreCouponEntity item = new StoreCouponEntity();
            item.couponTitle = "不参与优惠活动";
            item.isEmptyCoupon = true;
            datas.add(item);
            mCouponListAdapter = new StoreCouponAdapter(this, datas);
            lst.setAdapter(mCouponListAdapter);
            lst.setOnItemClickListener(this);
            // With three coupons, datas grows to four items. A passed index of 1 selects the
            // second coupon, while -1 selects index 3, the appended entry.
            if (nSelected > -1)
                mCouponListAdapter.selectCoupon(nSelected, false);
            else {
                //默认选择"不参与优惠活动项"
                mCouponListAdapter.selectCoupon(datas.size()-1, false);
            }
        } else {
            // A fresh empty list replaces a null or empty extra so the adapter always has a list
            // to show.
            datas = new ArrayList<>();
            mCouponListAdapter = new StoreCouponAdapter(this, datas);
            lst.setAdapter(mCouponListAdapter);
            lst.setOnItemClickListener(this);
        }

        View view = LayoutInflater.from(this).inflate(R.layout.layout_empty_view_with_image_and_text, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        ((ViewGroup) lst.getParent()).addView(view);
        // Same manual attach as the empty view of the privilege screen: the view is added to the
        // ListView's parent because setEmptyView only toggles visibility.
        lst.setEmptyView(view);
        mContainerNoStoreCoupons = (LinearLayout) findViewById(R.id.ll_no_store_coupon);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mCouponListAdapter != null) {
            mCouponListAdapter.selectCoupon(position, true);
            Intent intent = new Intent();
            // The last position is mapped back to -1 so the caller can hand it in again through
            // EXTRA_CURRENT_SELECTED_COUPON_INDEX. With three coupons, if the adapter counts all
            // four rows, tapping position 3 returns -1 and tapping position 1 returns 1.
            intent.putExtra("selectedIndex", position == mCouponListAdapter.getItemCount()-1 ? -1 : position);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
