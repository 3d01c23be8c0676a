/*
 * Lets a logged-in user pay a merchant an amount they type, optionally reduced by one of the
 * merchant's coupons. The merchant name comes from the launching intent as the title, and the
 * merchant ID is used to fetch coupons into couponEntities. mCurrentSelectedIndex points into that
 * list and is set by the fetch callback or by the coupon picker's result. Each change of amount or
 * coupon goes through setLoginButtonEnable, which shows the discount and payable total and turns
 * the pay button on or off. Paying builds request parameters from the typed amount and the
 * displayed payable total, both sent in cents, and the submit callback re-enables the button.
 */
package com.soldador.iwifi.activity.merchant;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletec.android.lib.utils.Logger;
import com.soldador.iwifi.R;
import com.soldador.iwifi.activity.merchant.utils.OrderDiscountAmountHelper;
import com.soldador.iwifi.base.LorletecBaseActivity;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.data.ApiClient;
import com.soldador.iwifi.entity.StoreCouponEntity;
import com.soldador.iwifi.network.callback.BaseCallback;
import com.soldador.iwifi.util.ActivityNavigator;
import com.soldador.iwifi.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreOrderPayActivity extends LorletecBaseActivity implements
        View.OnClickListener {

    private static final String TAG = StoreOrderPayActivity.class
            .getSimpleName();

    /**
     * The caller puts the merchant ID and name under these keys. The name is read in
     * getActivityTitle and the ID in loadData.
     */
    public static final String EXTRA_MERCHANT_ID_TAG = "extra_merchant_id_tag";
    public static final String EXTRA_MERCHANT_NAME_TAG = "extra_merchant_name_tag";

    private String merchantID;
    private String merchantName = null;

    private FrameLayout mStoreCouponContainer = null;
    private RelativeLayout mContainerWeixinPayment;
    private RelativeLayout mContainerAlipayPayment;

    private ImageView mImgWeixinCheckbox = null;
    private ImageView mImgAlipayCheckbox = null;

    public static final int TYPE_ORDER_PAYMENT_WEIXIN = 0;
    public static final int TYPE_ORDER_PAYMENT_ALIPAY = 1;

    /**
     * Holds one of the TYPE_ORDER_PAYMENT_ constants. It starts at TYPE_ORDER_PAYMENT_WEIXIN to
     * match the icons set in initComponents.
     */
    private int currentPaymentType = 0;

    private LinearLayout mHasStoreCouponContainer = null;
    private TextView mTxtStoreCouponTitle = null;
    private TextView mTxtOrderDiscountAmount = null;

    private LinearLayout mNoStoreCouponContainer = null;

    private EditText mEditOrderAmount;
    private Button btnOrderPay = null;
    private TextView mTxtPaymentAmount = null;

    /**
     * Index into couponEntities, or -1 for no coupon. Starting at -1 means an amount typed before
     * the coupon request returns is shown without a discount.
     */
    private int mCurrentSelectedIndex = -1;

    TextView mLabelConsumedAmount = null;

    private boolean isSubmittingOrder = false;

    private List<StoreCouponEntity> couponEntities;

    @Override
    protected String getActivityTitle() {
        // A missing extra leaves the title and merchantName null.
        merchantName = getIntent().getStringExtra(EXTRA_MERCHANT_NAME_TAG);
        return merchantName;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_store_pay;
    }

    @Override
    protected void initComponents() {
        setTitleControlsInfo();

        mStoreCouponContainer = (FrameLayout) findViewById(R.id.fl_store_coupon_container);
        mStoreCouponContainer.setOnClickListener(this);

        mEditOrderAmount = (EditText) findViewById(R.id.edt_consumed_amount);

        mEditOrderAmount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Totals are recomputed on every edit, so the payable text that getRequestParams
                // reads always follows the current amount.
                setLoginButtonEnable();

                if (s != null && s.toString().length() != 0) {
                    // Mirrors the typed text with a "￥ " prefix, e.g. "25" shows "￥ 25". Empty
                    // text clears the label.
                    mLabelConsumedAmount.setText("￥ " + s.toString());
                } else {
                    mLabelConsumedAmount.setText("");
                }
            }
        });

        btnOrderPay = (Button) findViewById(R.id.btn_pay);
        btnOrderPay.setOnClickListener(this);
        mTxtPaymentAmount = (TextView) findViewById(R.id.txt_payment_amount);

        // 初始化 界面支付方式 控件， 并且设置监听器
        mContainerWeixinPayment = (RelativeLayout) findViewById(R.id.container_payment_weixin);
        mContainerAlipayPayment = (RelativeLayout) findViewById(R.id.container_alipay_payment);

        mImgWeixinCheckbox = (ImageView) findViewById(R.id.img_weixin_checkbox);
        mImgAlipayCheckbox = (ImageView) findViewById(R.id.img_alipay_checkbox);

        mContainerWeixinPayment.setOnClickListener(this);
        mContainerAlipayPayment.setOnClickListener(this);

        // Only the icons are set here; currentPaymentType already starts at the same value.
        changeOrderPaymentDisplay(TYPE_ORDER_PAYMENT_WEIXIN);

        // 初始化 优惠信息控件
        mHasStoreCouponContainer = (LinearLayout) findViewById(R.id.ll_has_store_coupon_container);
        mTxtStoreCouponTitle = (TextView) findViewById(R.id.txt_store_coupon_title);
        mTxtOrderDiscountAmount = (TextView) findViewById(R.id.txt_order_discount_amount);
        mNoStoreCouponContainer = (LinearLayout) findViewById(R.id.ll_no_store_coupon_container);

        // The list must exist before the coupon callback fills it and before the picker is opened
        // with it.
        couponEntities = new ArrayList<StoreCouponEntity>();

        mLabelConsumedAmount = (TextView) findViewById(R.id.label_user_consumed_amount);

        // Shows the no-coupon layout until the coupon request returns. With false, the position
        // argument is ignored.
        displayOrderCouponInfo(false, 0);

    }

    /**
     * Switches between the coupon and no-coupon layouts. When a coupon is shown, it also refreshes
     * the totals, because the discount depends on the selected coupon.
     */
    private void displayOrderCouponInfo(boolean bHasCoupon, int position) {
        if (bHasCoupon) {
            mHasStoreCouponContainer.setVisibility(View.VISIBLE);
            mNoStoreCouponContainer.setVisibility(View.GONE);

            // 显示已有的优惠信息
            if (-1 == position) {
                mTxtStoreCouponTitle.setText("不参与优惠活动");
            } else {
                // Any position other than -1 must be a valid index into couponEntities.
                mTxtStoreCouponTitle.setText(couponEntities
                        .get(position).couponTitle);
            }
            setLoginButtonEnable();

        } else {
            mHasStoreCouponContainer.setVisibility(View.GONE);
            mNoStoreCouponContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Only the two checkbox icons change here; callers set currentPaymentType themselves.
     */
    private void changeOrderPaymentDisplay(int type) {
        switch (type) {
        case TYPE_ORDER_PAYMENT_WEIXIN:
            mImgWeixinCheckbox.setImageResource(R.drawable.icon_payment_selected);
            mImgAlipayCheckbox.setImageResource(R.drawable.icon_payment_no);
            break;
        case TYPE_ORDER_PAYMENT_ALIPAY:
            mImgWeixinCheckbox.setImageResource(R.drawable.icon_payment_no);
            mImgAlipayCheckbox.setImageResource(R.drawable.icon_payment_selected);
            break;
        // Any unknown type is drawn the same as TYPE_ORDER_PAYMENT_WEIXIN.
        default:
            mImgWeixinCheckbox.setImageResource(R.drawable.icon_payment_selected);
            mImgAlipayCheckbox.setImageResource(R.drawable.icon_payment_no);
            break;
        }

    }

    @Override
    protected void loadData() {

        merchantID = getIntent()
                .getStringExtra(EXTRA_MERCHANT_ID_TAG);

        // The request is asynchronous; results arrive in getStoreCouponListHandler, which fills
        // couponEntities.
        ApiClient.requestMarketing(merchantID,
                StoreCouponEntity.class, new getStoreCouponListHandler());

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.fl_store_coupon_container:
            // Passes the list and the current index to the picker; the choice comes back through
            // onActivityResult.
            ActivityNavigator.openStoreCouponList(this, couponEntities, mCurrentSelectedIndex);
            break;
        case R.id.container_payment_weixin:
            changeOrderPaymentDisplay(TYPE_ORDER_PAYMENT_WEIXIN);
            currentPaymentType = TYPE_ORDER_PAYMENT_WEIXIN;
            break;
        case R.id.container_alipay_payment:
            changeOrderPaymentDisplay(TYPE_ORDER_PAYMENT_ALIPAY);
            currentPaymentType = TYPE_ORDER_PAYMENT_ALIPAY;
            break;
        case R.id.btn_pay:
            if (UserPrefs.isLoggedIn(this)) {
                // Disabled to block a second submit while the request is in flight; each
                // SubmitMemberOrderHandler callback shown turns it back on.
                btnOrderPay.setEnabled(false);

                ApiClient.requestOrder(getRequestParams(),
                        JSONObject.class, new SubmitMemberOrderHandler());
            } else {
                // Without a login no request is sent and the button stays as it was.
                ToastUtil.showToastText(this, "还没有登陆");
            }
        default:
            break;
        }
    }

    /**
     * 获取提交订单的时候需要的请求参数
     */
    private Map<String, String> getRequestParams() {

        Map<String, String> params = new HashMap<String, String>();
        // 请求数据接口名
        params.put("act", "gent_order");

        params.put("user_id", String.valueOf(UserPrefs.getUserId(this)));
        params.put("bstore_id", String.valueOf(merchantID));
        params.put("product_ids", "");
        params.put("marketing_id", "");
        params.put("channel", "0");
        double orderAmount = 0;
        try {
            orderAmount = Double.parseDouble(mEditOrderAmount
                    .getText().toString());
        } catch (NumberFormatException e) {

        }
        Logger.log(TAG, "orderAmount = " + String.valueOf(Math.round(orderAmount * 100)));
        // Amounts go to the server rounded to whole cents: 12.34 becomes 1234, and 0.29 * 100,
        // 28.999… in double, becomes 29. Input that fails to parse is sent as 0.
        params.put("price_org",
                String.valueOf(Math.round(orderAmount * 100)));

        // The payable total is read back from its view rather than recomputed, so the server gets
        // the figure the user saw.
        String strPrice = mTxtPaymentAmount.getText().toString().trim();
        // Drops the leading "￥" that setLoginButtonEnable writes, e.g. "￥80.0" becomes "80.0" and
        // then "8000" cents. Text that fails to parse is sent as 0.
        strPrice = strPrice.substring(1).trim();
        double orderPrice = 0;
        try {
            orderPrice = Double.parseDouble(strPrice);
        } catch (NumberFormatException e) {

        }
        Logger.log(TAG, "price = " + String.valueOf(Math.round(orderPrice * 100)));
        params.put("price", String.valueOf(Math.round(orderPrice * 100)));

        return params;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result that carries data is read as a coupon choice, whatever the codes. A missing
        // "selectedIndex" extra reads as 0.
        if (data != null) {
            mCurrentSelectedIndex = data.getIntExtra("selectedIndex", 0);
            // 显示已有的优惠信息
            displayOrderCouponInfo(true, mCurrentSelectedIndex);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Recomputes the discount and payable views from the typed amount and the selected coupon, and
     * turns the pay button on only when paying makes sense. getRequestParams depends on the
     * payable view keeping its "￥" prefix.
     */
    final void setLoginButtonEnable() {

        if (mEditOrderAmount.length() > 0) {
            double orderAmount = 0;
            try {
                orderAmount = Double.parseDouble(mEditOrderAmount
                        .getText().toString());
            } catch (NumberFormatException e) {

            }
            // A selected coupon index of -1 means no coupon applies, and the total is the typed
            // amount as it stands. The button is turned on.
            if (mCurrentSelectedIndex >= 0) {
                // The test is strict, so an amount of exactly 0.01 with a coupon selected disables
                // paying and shows zero totals.
                if (orderAmount > 0.01) {
                    btnOrderPay.setEnabled(true);

                    // The discount comes from the helper using the selected coupon's privilege
                    // data. If it returns 20.0 for an amount of 100, the views show "￥20.0" and
                    // "￥80.0".
                    double currentDiscountAmount 
                    = OrderDiscountAmountHelper
                      .getInstance().computeDiscount(orderAmount,
                        couponEntities.get(mCurrentSelectedIndex).couponPrivilegeEntity);
                    mTxtOrderDiscountAmount.setText("￥"
                            + String.valueOf(currentDiscountAmount));

                    // The payable total is the double subtraction printed by String.valueOf, so it
                    // can carry binary rounding digits or go negative if the discount exceeds the
                    // amount.
                    mTxtPaymentAmount.setText("￥"
                            + String.valueOf(orderAmount
                                    - currentDiscountAmount));
                } else {
                    btnOrderPay.setEnabled(false);

                    mTxtOrderDiscountAmount.setText("￥"
                            + String.valueOf(0.0));
                    mTxtPaymentAmount.setText("￥0.0");
                }
            } else {
                btnOrderPay.setEnabled(true);

                mTxtOrderDiscountAmount.setText("￥"
                        + String.valueOf(0.0));
                // The raw text is shown, so "12.50" appears as "￥12.50", not reformatted.
                mTxtPaymentAmount
                        .setText("￥" + mEditOrderAmount.getText());
            }
        } else {
            // Empty input disables paying and resets both totals.
            btnOrderPay.setEnabled(false);

            mTxtOrderDiscountAmount.setText("￥" + String.valueOf(0.0));
            mTxtPaymentAmount.setText("￥0.00");
        }
    }

    /**
     * Receives the merchant's coupon list. Failure and the single-object success leave the list
     * and the views unchanged.
     */
    private class getStoreCouponListHandler extends BaseCallback {

        @Override
        public void onFailed(String errorMsg, int requestCode) {

        }

        @Override
        public void onSuccess(Object obj, int requestCode) {
            Logger.log(TAG, "数据是：" + obj.toString());
        }

        @Override
        public void onSuccess(List<Object> datas, int requestCode, int total) {

            if (datas != null) {
                // Each successful response replaces the whole list. A null list leaves everything
                // as it was.
                couponEntities.clear();
                for (Object obj : datas) {
                    // Items that are not StoreCouponEntity are dropped, so indexes refer only to
                    // kept coupons.
                    if (obj instanceof StoreCouponEntity) {
                        StoreCouponEntity couponEntity = (StoreCouponEntity) obj;
                        couponEntities.add(couponEntity);
                    }
                }

                // 显示已有的优惠信息
                if (couponEntities != null && couponEntities.size() > 0) {                    
                    // mCurrentSelectedIndex is set to 0 before the first coupon is shown, so the
                    // recalculation inside runs with the new index.
                    mCurrentSelectedIndex = 0;
                    displayOrderCouponInfo(true, 0);
                } else {
                    // With no coupons the index goes back to -1, so setLoginButtonEnable never
                    // indexes the empty list.
                    mCurrentSelectedIndex = -1;
                    displayOrderCouponInfo(false, 0);
                }
                Logger.log(TAG, "couponEntities.size=" + couponEntities.size());
            }
        }

    }

    /**
     * Handles the order submission. Every path shown here turns the pay button back on.
     */
    private class SubmitMemberOrderHandler extends BaseCallback {

        @Override
        public void onSuccess(List<Object> datas, int requestCode, int total) {
            super.onSuccess(datas, requestCode, total);
            btnOrderPay.setEnabled(true);
        }

        @Override
        public void onSuccess(Object obj, int requestCode) {
            super.onSuccess(obj, requestCode);
            Logger.log(TAG, "order reesult =" + obj.toString());
            if (obj != null && (obj instanceof JSONObject)) {
                JSONObject jo = (JSONObject) obj;
                // The success toast appears only when "order_key" is present. The screen closes
                // for any JSONObject response, with or without the key.
                if (jo.has("order_key")) {
                    try {
                        String orderID = jo.getString("order_key");
                        Logger.log(TAG, "order id=" + orderID);
                        ToastUtil.showToastText(StoreOrderPayActivity.this,"买单成功");
                    } catch (JSONException e) {

                    }
                }
                finish();
            }
            // Also reached when the response is not a JSONObject, which leaves the screen open.
            btnOrderPay.setEnabled(true);
        }

        @Override
        public void onFailed(String error, int requestCode) {
            Logger.log(TAG, "情趣失败 ，错误信息室:" + error);
            super.onFailed(error, requestCode);
            // The user sees a fixed message; the server's error text goes only to the log.
            ToastUtil.showToastText(StoreOrderPayActivity.this,"买单提交失败");
            btnOrderPay.setEnabled(true);
        }
    }
}
