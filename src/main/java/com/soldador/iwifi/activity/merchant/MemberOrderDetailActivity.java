/*
 * Shows the details of one member order passed in through the intent. initComponents reads the
 * entity, binds the views and then calls setControlsInfomation. That method fills the views only
 * for an order whose status is 1, so a null entity or any other status leaves the layout's default
 * text. Each labelled line is built from a string resource, and a colour span greys its leading
 * label.
 */
package com.soldador.iwifi.activity.merchant;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletec.android.lib.utils.TimeUtils;
import com.soldador.iwifi.R;
import com.soldador.iwifi.base.LorletecBaseActivity;
import com.soldador.iwifi.entity.MerchantOrderEntity;

import java.text.DecimalFormat;

/**
 * 会员已完成的订单详情
 */
public class MemberOrderDetailActivity extends LorletecBaseActivity {

	/**
	 * Intent extra key. Its value must be a Serializable MerchantOrderEntity.
	 */
	public static final String EXTRA_MEMBER_ORDER_ITEM = "extra_member_order_item";
	
	//接收上个页面传递过来的订单实体数据
	private MerchantOrderEntity mOrderItem = null;
	
	
	private ImageView mImgOrderStatus = null;
	private TextView mTxtOrderStatusDesc = null;
	private TextView mTxtSavedAmount = null;
	private TextView mTxtOrderMerchantName = null;
	private TextView mTxtTotalConsumedAmount = null;
	private TextView mTxtMerchantActualAmount = null;
	private TextView mTxtMemberPaymentAmount = null;
	private TextView mTxtOrderCreateTime = null;
	private TextView mTxtOrderNumber = null;
	private TextView mTxtRetrieveMoneyInfo = null;
	
	@Override
	protected String getActivityTitle() {
		return "买单详情";
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_member_order_detail;
	}

	@Override
	protected void initComponents() {
		setTitleControlsInfo();
		
		//获取按传递过来的订单实体参数
		mOrderItem = (MerchantOrderEntity) getIntent().getSerializableExtra(EXTRA_MEMBER_ORDER_ITEM);
		
		mImgOrderStatus = (ImageView) findViewById(R.id.img_member_order_status);
		mTxtOrderStatusDesc = (TextView) findViewById(R.id.txt_member_order_status_desc);
		mTxtSavedAmount = (TextView) findViewById(R.id.txt_saved_amount);
		mTxtOrderMerchantName = (TextView) findViewById(R.id.txt_order_merchant_name);
		mTxtTotalConsumedAmount = (TextView) findViewById(R.id.txt_total_consumed_amount);
		mTxtMerchantActualAmount = (TextView) findViewById(R.id.txt_merchant_actual_get_amount);
		mTxtMemberPaymentAmount = (TextView) findViewById(R.id.txt_user_payment_amount);
		mTxtOrderCreateTime = (TextView) findViewById(R.id.txt_order_create_time);
		mTxtOrderNumber = (TextView) findViewById(R.id.txt_member_order_no);
		mTxtRetrieveMoneyInfo = (TextView) findViewById(R.id.txt_retrieve_money_info);
		
		setControlsInfomation();
	}
	
	/**
	 * The saved amount is consumed minus paid, divided by 100: consumedAmount 12800 and
	 * paymentAmount 9900 give 2900, shown as 29.00. The pattern ######0.00 forces at least one
	 * integer digit and exactly two decimals, so 5 becomes 0.05. Because whole cents divided by
	 * 100 have at most two decimals, no rounding occurs.
	 */
	private void setControlsInfomation(){
		if(mOrderItem != null && (mOrderItem.orderStatus == 1)){
			mTxtOrderStatusDesc.setText("支付成功");
			// The amounts are in cents, as on the list page; they are shown in yuan with two decimals.
			mTxtSavedAmount.setText("已为您节省￥" + new DecimalFormat("######0.00").format((mOrderItem.consumedAmount - mOrderItem.paymentAmount) / 100d) + "元");
			
			SpannableString ssOrderMerchantName = new SpannableString(getString(R.string.txt_order_merchant_store_name, mOrderItem.orderMerchantName));
			// Greys characters 0 to 4, the leading label of the formatted text. setSpan throws
			// IndexOutOfBoundsException if the resource text is shorter than four characters.
			ssOrderMerchantName.setSpan(new ForegroundColorSpan(Color.rgb(176, 176, 176)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTxtOrderMerchantName.setText(ssOrderMerchantName);
			
			SpannableString ssTotalConsumedAmount = new SpannableString(getString(R.string.txt_order_consumed_amount, "￥" + new DecimalFormat("######0.00").format(mOrderItem.consumedAmount / 100d)));
			ssTotalConsumedAmount.setSpan(new ForegroundColorSpan(Color.rgb(176, 176, 176)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTxtTotalConsumedAmount.setText(ssTotalConsumedAmount);
			
			SpannableString ssMerchantActualAmount = new SpannableString(getString(R.string.txt_order_merchant_get_amount, "￥" + new DecimalFormat("######0.00").format(mOrderItem.paymentAmount / 100d)));
			ssMerchantActualAmount.setSpan(new ForegroundColorSpan(Color.rgb(176, 176, 176)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTxtMerchantActualAmount.setText(ssMerchantActualAmount);
			
			SpannableString ssMemberPaymentAmount = new SpannableString(getString(R.string.txt_order_member_payment_amount, "￥" + new DecimalFormat("######0.00").format(mOrderItem.paymentAmount / 100d)));
			ssMemberPaymentAmount.setSpan(new ForegroundColorSpan(Color.rgb(176, 176, 176)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTxtMemberPaymentAmount.setText(ssMemberPaymentAmount);
			
			// The order time is formatted by TimeUtils with style argument 2, the same call the
			// list page uses for its rows.
			SpannableString ssOrderCreateTime = new SpannableString(getString(R.string.txt_order_create_time, TimeUtils.formatTimestamp(mOrderItem.orderTime, 2)));
			ssOrderCreateTime.setSpan(new ForegroundColorSpan(Color.rgb(176, 176, 176)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTxtOrderCreateTime.setText(ssOrderCreateTime);
			
			SpannableString ssOrderNumber = new SpannableString(getString(R.string.txt_order_member_number, mOrderItem.orderId));
			// Only the first three characters are greyed here, unlike four on the other lines, so
			// this label must be at least three characters long.
			ssOrderNumber.setSpan(new ForegroundColorSpan(Color.rgb(176, 176, 176)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTxtOrderNumber.setText(ssOrderNumber);
			
			mTxtRetrieveMoneyInfo.setText("如需退款，请直接联系商家!");
		}
	}

	@Override
	protected void loadData() {
		
	}

}
