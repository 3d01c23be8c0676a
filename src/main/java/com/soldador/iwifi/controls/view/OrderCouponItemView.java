/*
 * Shows one store coupon as a row on the order-confirmation screen, with title, description, type
 * icon, discount amount and a four-state check mark. The host activity calls compute with the
 * order amount to recalculate the discount through OrderDiscountAmountHelper and decide whether
 * the coupon is usable, calls onClick with a clicked coupon id to toggle this row or uncheck it
 * when another row was clicked, and reads getDiscountValue, which counts the discount only while
 * the row is checked. Row clicks go to the activity when it implements View.OnClickListener, with
 * the coupon entity stored as the view tag to identify the row.
 */
package com.soldador.iwifi.controls.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldador.iwifi.R;
import com.soldador.iwifi.activity.merchant.StoreOrderConfirmActivity;
import com.soldador.iwifi.activity.merchant.utils.OrderDiscountAmountHelper;
import com.soldador.iwifi.entity.StoreCouponEntity;

import java.text.DecimalFormat;

/**
 * 选择抵用券的单个抵用券项目显示
 */
public class OrderCouponItemView extends LinearLayout implements StoreOrderConfirmActivity.IComputeDiscountValue{
	//选中状态下的不可用状态
	public static final int STATE_SELECTED_DISABLED = 0;
	//选中状态下的可用状态
	public static final int STATE_CHECKED = 1;
	//未选中状态下的不可用状态
	public static final int STATE_UNSELECTED_DISABLED = 2;
	//未选中状态下的可用状态
	public static final int STATE_UNCHECKED = 3;
	
	private ImageView mImgCouponType = null;
	private TextView mTxtCouponTitle = null;
	private TextView mTxtDiscountAmount = null;
	private ImageView mImgCheckedStatus = null;
	private TextView mTxtDetailedInfo = null;
	private TextView mTxtUnavailableDesc = null;
	
	private View mBaseView = null;
	//当前项的选中状态
	private int mCheckStatus = STATE_UNSELECTED_DISABLED;
	
	private StoreCouponEntity mCouponEntity = null;
	
	/**
	 * Last discount computed for this coupon; it is kept even while the row is unchecked and is
	 * only reported by getDiscountValue when checked.
	 */
	private double mDiscountValue = 0;
	
	/**
	 * Order amount from the previous forced compute, used to detect that the amount has changed.
	 */
	private double mLastOrderAmount = 0;
	
	//当前的事件传输对象
	private Activity mActivity = null;
	
	/**
	 * Each constructor stores the entity before initView, because initView reads its title,
	 * description and type.
	 */
	public OrderCouponItemView(Activity context, StoreCouponEntity couponEntity){
		super(context);
		mCouponEntity = couponEntity;
		initView(context);
	}
	
	public OrderCouponItemView(Activity context, AttributeSet attrs,
			StoreCouponEntity couponEntity) {
		super(context, attrs);
		mCouponEntity = couponEntity;
		initView(context);
	}

	@TargetApi(11)
	public OrderCouponItemView(Activity context, AttributeSet attrs, int defStyle, 
			StoreCouponEntity couponEntity) {
		super(context, attrs, defStyle);
		mCouponEntity = couponEntity;
		initView(context);
	}
	
	//初始化View
	private void initView(Activity context){
		//设置当前的上下文，用于回调动作
		mActivity = context;
		
		LayoutInflater.from(context).inflate(R.layout.view_order_coupon_item, this);
		mImgCouponType = (ImageView)findViewById(R.id.img_coupon_type);
		mTxtCouponTitle = (TextView)findViewById(R.id.txt_coupon_title);
		mTxtCouponTitle.setText(mCouponEntity.couponTitle);
		mTxtDiscountAmount = (TextView)findViewById(R.id.txt_discount_amount);
		mTxtDiscountAmount.setText("-￥0.00");
		mImgCheckedStatus = (ImageView)findViewById(R.id.img_checked_status);
		mTxtDetailedInfo = (TextView)findViewById(R.id.txt_coupn_detailed_info);
		// Without a privilege entity the description falls back to "暂无描述" and the icon below to
		// the coupon icon; only type "1" shows the minus icon.
		mTxtDetailedInfo.setText(mCouponEntity.couponPrivilegeEntity == null ? "暂无描述" : mCouponEntity.couponPrivilegeEntity.getPromotionDesc());
		//设置抵用券图标
		if((mCouponEntity == null) || (mCouponEntity.couponPrivilegeEntity == null)){
			mImgCouponType.setImageResource(R.drawable.ic_coupon);
		}
		else{
			if("1".equals(mCouponEntity.couponPrivilegeEntity.type)){
				//优惠减免类型
				mImgCouponType.setImageResource(R.drawable.ic_minus);
			}
			else{
				//其它的使用的是抵用券类型
				mImgCouponType.setImageResource(R.drawable.ic_coupon);
			}
		}
		mTxtUnavailableDesc = (TextView)findViewById(R.id.txt_coupon_unavailable_desc);
		// The row starts in STATE_UNSELECTED_DISABLED, so it shows as disabled until compute runs
		// with a positive amount.
		updateCheckIcon();
		
		//点击的注册
		if(context instanceof View.OnClickListener){
			setOnClickListener((View.OnClickListener)context);
		}
		//tag保存当前的数据对象
		setTag(mCouponEntity); 
		
		int lrPadding = (int) context.getResources().getDimension(R.dimen.dimen_20_dip);
		setPadding(lrPadding, 0, lrPadding, 0);
		
		//纵向排列
		this.setOrientation(VERTICAL);
	}
	
	//更新选中的勾选状态图标
	private void updateCheckIcon(){
		switch(mCheckStatus){
		case STATE_SELECTED_DISABLED:
			mImgCheckedStatus.setImageResource(R.drawable.ic_multi_choice_selected_disable);
			break;
		case STATE_CHECKED:
			mImgCheckedStatus.setImageResource(R.drawable.ic_multi_choice_checked);
			break;
		case STATE_UNSELECTED_DISABLED:
			mImgCheckedStatus.setImageResource(R.drawable.ic_multi_choice_unselected_disable);
			break;
		case STATE_UNCHECKED:
			mImgCheckedStatus.setImageResource(R.drawable.ic_multi_choice_unchcecked);
			break;
		default:
			break;
		}
	}

	/**
	 * 计算给定订单的总额之后，当前抵用券的抵用价值是多少
	 * @param orderAmount 订单金额
	 * @param bForceCompute 是否进行计算
	 * @return 抵用券的抵用价值
	 */
	@Override
	public double compute(double orderAmount, boolean bForceCompute) {
		if(bForceCompute){
			// Amounts below 0.001 count as no order yet: the discount becomes 0, the row is
			// disabled and the unavailable text is shown, with the amount recorded for the next
			// comparison.
			if(orderAmount < 0.001){
				//总金额还没有产生，只是初始化调用的时候
				mDiscountValue = 0;
				//抵用为0
				mTxtDiscountAmount.setText("-￥" + String.valueOf(mDiscountValue));
				//置于不可以用状态
				mCheckStatus = STATE_UNSELECTED_DISABLED;
				mTxtUnavailableDesc.setVisibility(View.VISIBLE);
				updateCheckIcon();
				//保存记录
				mLastOrderAmount = orderAmount;
				return mDiscountValue;
			}
			
			double currentDiscountValue = OrderDiscountAmountHelper.getInstance().computeDiscount(orderAmount, 
					mCouponEntity.couponPrivilegeEntity);
			
			//如果当前的结果是0的话，那么置于不可用状态
			if(Math.abs(currentDiscountValue) < 0.001){
				mCheckStatus = STATE_UNSELECTED_DISABLED;
				updateCheckIcon();
				
				mTxtUnavailableDesc.setVisibility(View.VISIBLE);
			}
			else{
				//订单金额变化时置于可用状态
				if(Math.abs(orderAmount - mLastOrderAmount) > 0.001){
					mCheckStatus = STATE_UNCHECKED;
					updateCheckIcon();
					
					mTxtUnavailableDesc.setVisibility(View.INVISIBLE);
				}
			}
			mDiscountValue = currentDiscountValue;
			//保存记录
			mLastOrderAmount = orderAmount;
			DecimalFormat df = new DecimalFormat("0.00");
			//显示抵用金额
			mTxtDiscountAmount.setText("-￥" + df.format(mDiscountValue));
		}
		// Without bForceCompute the cached discount is returned unchanged.
		return mDiscountValue;
	}

	/*
	 * 注意，每个项的回调中都会收到所有改变的项信息，所以这里面进行了分类处理：
	 * 是当前项时切换选中状态，是其它项时取消自己的选中状态
	 */
	@Override
	public void onClick(String couponId) {
		// couponId must be non-null. For this row's id, checked and unchecked swap while both
		// disabled states stay. For another row's id, only a checked row becomes unchecked, so if
		// every row receives each click, at most the clicked row ends up checked.
		if(couponId.equals(mCouponEntity.couponId)){
			//回调中的项是当前项
			switch(mCheckStatus){
			case STATE_SELECTED_DISABLED:
				mCheckStatus = STATE_SELECTED_DISABLED;
				break;
			case STATE_CHECKED:
				mCheckStatus = STATE_UNCHECKED;
				break;
			case STATE_UNSELECTED_DISABLED:
				mCheckStatus = STATE_UNSELECTED_DISABLED;
				break;
			case STATE_UNCHECKED:
				mCheckStatus = STATE_CHECKED;
				break;
			default:
				break;
			}
		}
		else{
			//回调中的项是其它项
			switch(mCheckStatus){
			case STATE_SELECTED_DISABLED:
				mCheckStatus = STATE_SELECTED_DISABLED;
				break;
			case STATE_CHECKED:
				mCheckStatus = STATE_UNCHECKED;
				break;
			case STATE_UNSELECTED_DISABLED:
				mCheckStatus = STATE_UNSELECTED_DISABLED;
				break;
			case STATE_UNCHECKED:
				mCheckStatus = STATE_UNCHECKED;
				break;
			default:
				break;
			}
		}
		//强制更新一次
		updateCheckIcon();
	}

	/**
	 * Returns the computed discount only in STATE_CHECKED; every other state, including
	 * STATE_SELECTED_DISABLED, yields 0.
	 */
	@Override
	public double getDiscountValue() {
		//返回0，表示没有使用抵用券
		return mCheckStatus == STATE_CHECKED ? mDiscountValue : 0;
	}
	
	/**
	 * Forces the checked state whatever the current state or discount, without recomputing; the
	 * value then counted is whatever the last compute stored.
	 */
	public void check() {
		//设置为选中状态
		mCheckStatus = STATE_CHECKED;
		//强制更新一次
		updateCheckIcon();
	}

	/**
	 * True only for STATE_CHECKED; STATE_SELECTED_DISABLED reports false.
	 */
	public boolean getCheckedStatus() {
		return mCheckStatus == STATE_CHECKED;
	}
	
	public int getCurrentStatus(){
		return mCheckStatus;
	}

	public StoreCouponEntity getCurrnentCouponEntity() {
		return mCouponEntity;
	}
}
