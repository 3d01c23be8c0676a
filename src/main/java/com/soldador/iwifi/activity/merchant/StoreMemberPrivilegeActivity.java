/*
 * Shows a store's member-privilege screen from the MemberJoinedStoreEntity passed in the intent.
 * initComponents binds the views, attaches a QuickAdapter over couponEntities plus a hand-attached
 * empty view, and then uses the entity's status to pick which header and which lower panel are
 * visible. loadData asks ApiClient for the store's coupons only when useMember is set. The list
 * callback refills couponEntities in place and notifies the adapter. A tap on a row opens that
 * coupon's detail, passing the merchant name or a fallback text.
 */
package com.soldador.iwifi.activity.merchant;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletec.android.lib.utils.Logger;
import com.lorletec.android.lib.utils.TimeUtils;
import com.landatro.android.adapter.QuickAdapter;
import com.landatro.android.util.BaseUtil;
import com.soldador.iwifi.R;
import com.soldador.iwifi.base.LorletecBaseActivity;
import com.soldador.iwifi.data.ApiClient;
import com.soldador.iwifi.entity.MemberJoinedStoreEntity;
import com.soldador.iwifi.entity.StoreCouponEntity;
import com.soldador.iwifi.network.callback.BaseCallback;
import com.soldador.iwifi.util.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * 商户详情中的会员特权界面
 */
public class StoreMemberPrivilegeActivity extends LorletecBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = StoreMemberPrivilegeActivity.class.getSimpleName();
    private ListView mStoreCouponList = null;
    /**
     * 店铺优惠卷列表的适配器
     */
    private QuickAdapter<StoreCouponEntity> couponAdapter;
    /**
     * 店铺优惠券集合
     */
    private List<StoreCouponEntity> couponEntities;
    /**
     * 传递进来的入参数实例
     */
    private MemberJoinedStoreEntity mItem = null;
    /**
     * 会员标志图片
     */
    private ImageView imgMemberLogo = null;
    /**
     * 显示"**会员"信息的容器
     */
    private LinearLayout mMemberInfoContainer = null;
    /**
     * "购买会员后即可..." 提示语对应的正文控件
     */
    private TextView mBecomeMemberHint = null;
    /**
     * "购买并使用"优惠券的按钮
     */
    private Button mBuyUseCoupon = null;
    /**
     * 当会员卡停用了，那么就显示这个view
     */
    private LinearLayout mMemberStoppedContainer = null;
    /**
     * 默认的空view
     */
    private View emptyView = null;
    /**
     * emptyView上的文本提示控件
     */
    private TextView mTxtEmptyInfo = null;
    public static final String EXTRA_JOINED_STORE_ENTITY = "extra_joined_store_entity";
    public static final String EXTRA_STORE_IS_OPEN_MEMBER = "extra_store_is_open_member";
    public static final String EXTRA_STORE_PROMOTION_ITEM_LIST = "extra_store_promotion_item_list";

    @Override
    protected String getActivityTitle() {
        return "会员权益";
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_store_member_privilege;
    }

    @Override
    protected void initComponents() {
        setTitleControlsInfo();

        // When the extra is absent, mItem stays null, the status switch at the end of
        // initComponents is skipped, and every view keeps the visibility it has in the layout.
        mItem = (MemberJoinedStoreEntity) getIntent().getSerializableExtra(EXTRA_JOINED_STORE_ENTITY);
        mStoreCouponList = (ListView) findViewById(R.id.lst_member_coupon);
        imgMemberLogo = (ImageView) findViewById(R.id.img_member_logo);
        mMemberInfoContainer = (LinearLayout) findViewById(R.id.ll_member_container);
        mBecomeMemberHint = (TextView) findViewById(R.id.txt_become_member_hint);
        mMemberStoppedContainer = (LinearLayout) findViewById(R.id.ll_card_stoped_container);
        mBuyUseCoupon = (Button) findViewById(R.id.btn_buy_use_counpon);
        mBuyUseCoupon.setOnClickListener(this);

        couponEntities = new ArrayList<StoreCouponEntity>();
        // The callback clears and refills this same list object before calling
        // notifyDataSetChanged, so couponEntities must not be reassigned after the adapter is
        // built.
        couponAdapter = new QuickAdapter<StoreCouponEntity>(this, R.layout.lv_item_store_coupon, couponEntities) {
            @Override
            public void fillView(ViewGroup parent, View convertView, StoreCouponEntity item, int position) {
                BaseUtil.setText(convertView, R.id.txt_coupon_title, item.couponTitle);
                // Both the start and the end timestamp go through the same TimeUtils style, then
                // fill the two placeholders of the validity-period string resource.
                BaseUtil.setText(convertView, R.id.txt_coupon_validate_time, getString(R.string.txt_coupon_validae_time_peroid, TimeUtils.formatTimestampWithStyle(item.couponStartTime, 1, 1), TimeUtils.formatTimestampWithStyle(item.couponEndTime, 1, 1)));
            }
        };
        mStoreCouponList.setAdapter(couponAdapter);

        // setEmptyView only toggles the visibility of a view that is already in the hierarchy. So
        // the empty view is inflated without a parent, given MATCH_PARENT params and added to the
        // ListView's parent by hand before it is registered.
        emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_view_with_one_text, null);
        mTxtEmptyInfo = (TextView) emptyView.findViewById(R.id.txt_empty_info);
        // The hint stays blank until a page of results arrives, so no "no activities" message
        // shows while the request is still pending.
        mTxtEmptyInfo.setText("");
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(params);
        ((ViewGroup) mStoreCouponList.getParent()).addView(emptyView);
        mStoreCouponList.setEmptyView(emptyView);

        mStoreCouponList.setOnItemClickListener(this);

        if (mItem != null)
            displayCouponAndMemberInfo(mItem.status);
    }

    /**
     * 根据状态进行判断和显示界面
     */
    private void displayCouponAndMemberInfo(int nStatus) {
        // Status selects the header and the panel: 0 shows member info with the coupon list, 1
        // shows member info with the stopped-card panel, 2 shows the become-member hint with the
        // list, and 3 shows the hint with the stopped panel. Any other value changes nothing. The
        // buy button is hidden in every handled case.
        switch (nStatus) {
            case 0:
                changeMemberDisplay(true);
                switchMemberCouponStatus(true);
                mBuyUseCoupon.setVisibility(View.GONE);
                break;

            case 1:
                changeMemberDisplay(true);
                switchMemberCouponStatus(false);
                mBuyUseCoupon.setVisibility(View.GONE);
                break;

            case 2:
                changeMemberDisplay(false);
                switchMemberCouponStatus(true);
                mBuyUseCoupon.setVisibility(View.GONE);
                break;

            case 3:
                changeMemberDisplay(false);
                switchMemberCouponStatus(false);
                mBuyUseCoupon.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 显示或者隐藏会员信息显示
     *
     * @param isMember 为true显示会员信息，为false的话，则显示非会员信息提示
     */
    private void changeMemberDisplay(boolean isMember) {
        if (isMember) {
            mMemberInfoContainer.setVisibility(View.VISIBLE);
            mBecomeMemberHint.setVisibility(View.GONE);
        } else {
            mMemberInfoContainer.setVisibility(View.GONE);
            mBecomeMemberHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示优惠券列表，或者隐藏优惠券列表
     *
     * @param isShow 展示为true，不展示为false
     */
    private void switchMemberCouponStatus(boolean isShow) {
        if (isShow) {
            mStoreCouponList.setVisibility(View.VISIBLE);
            // getEmptyView returns the view registered in initComponents. This method is only
            // reached after setEmptyView has run there, which keeps the call from returning null.
            mStoreCouponList.getEmptyView().setVisibility(View.VISIBLE);
            mMemberStoppedContainer.setVisibility(View.GONE);
        } else {
            mStoreCouponList.setVisibility(View.GONE);
            mStoreCouponList.getEmptyView().setVisibility(View.GONE);
            mMemberStoppedContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void loadData() {
        // When useMember is false no request is made, the list stays empty, and the empty view
        // keeps its blank text.
        if (mItem.useMember)
            //请求会员优惠卷数据
            ApiClient.requestMarketing(mItem.merchantId, StoreCouponEntity.class, new getStoreCouponListHandler());
    }

    /**
     * 获取商户会员优惠卷列表处理器
     */
    private class getStoreCouponListHandler extends BaseCallback {

        @Override
        public void onFailed(final String message, int code) {
        }

        @Override
        public void onSuccess(Object result, int code) {
            // Single-object results are only logged and do not change the list.
            Logger.log(TAG, "数据是：" + result.toString());
        }

        @Override
        public void onSuccess(List<Object> result, int currentPage, int totalPage) {
            // The empty view is forced visible and its message is filled on every page result,
            // whatever the count.
            if (emptyView != null)
                emptyView.setVisibility(View.VISIBLE);

            if (mTxtEmptyInfo != null) {
                mTxtEmptyInfo.setText("暂无会员专享活动，敬请期待");
            }

            // A null result leaves the previously shown coupons untouched. Otherwise the old rows
            // are dropped first, so each result replaces the list rather than appending to it.
            if (result != null) {
                couponEntities.clear();
                for (Object temp : result) {
                    // Elements that are not StoreCouponEntity are skipped silently, so the list
                    // can end up shorter than the result.
                    if (temp instanceof StoreCouponEntity)
                        couponEntities.add((StoreCouponEntity) temp);
                }

                Logger.log(TAG, "couponEntities.size=" + couponEntities.size());
                couponAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //获取优惠券详情
        ActivityNavigator.openStoreCouponDetail(this, couponEntities.get(position), mItem != null && !TextUtils.isEmpty(mItem.merchantName) ? mItem.merchantName : "无商户名称");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
