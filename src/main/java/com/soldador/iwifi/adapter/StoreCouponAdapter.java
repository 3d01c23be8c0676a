/*
 * Shows the coupons for a store as radio-button rows with a title and validity period, and turns a
 * tap into a result for the hosting Activity. selectCoupon clears every isChecked flag except the
 * chosen one, records the index for getSelectedPosition and refreshes the list. When the call
 * comes from a tap, it also returns the choice through setResult and finishes the Activity.
 */
package com.soldador.iwifi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorletec.android.lib.utils.TimeUtils;
import com.soldador.iwifi.R;
import com.soldador.iwifi.entity.StoreCouponEntity;

import java.util.List;

/**
 * 可以购买当前商家的优惠券列表
 * 
 */
public class StoreCouponAdapter extends ListBaseAdapter<StoreCouponEntity> {

	/**
	 * Stays -1 until selectCoupon is first given an in-range position.
	 */
	private int selectedPosition = -1;

	public StoreCouponAdapter(Activity activity, List<StoreCouponEntity> data) {
		super(activity, data);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		CouponViewHolder holder;
		if (view == null) {
			view = getInflater().inflate(R.layout.lv_item_merchant_coupon,  null);
			holder = new CouponViewHolder();
			holder.radioButton = (RadioButton) view.findViewById(R.id.store_coupon_radiobtn);
			holder.titleView = (TextView) view.findViewById(R.id.txt_store_coupn_title);
			holder.validityView = (TextView) view.findViewById(R.id.txt_coupon_validity_peroid);
			// Only the radio button is clickable; its listener is created once per inflated row
			// and given the new position on reuse.
			holder.clickListener = new CouponClickListener(position);
			holder.radioButton.setOnClickListener(holder.clickListener);
			view.setTag(holder);
		}else {
			holder = (CouponViewHolder) view.getTag();
			holder.clickListener.setPosition(position);
		}

		StoreCouponEntity coupon = getItem(position);
		holder.titleView.setText(coupon.couponTitle);
		//设置优惠券详细信息
		if (coupon.isEmptyCoupon) {
			//空优惠券无有效期
			holder.validityView.setVisibility(View.INVISIBLE);
		} else {
			//显示有效期
			holder.validityView.setVisibility(View.VISIBLE);
			// Empty coupons hide the validity text with INVISIBLE, which keeps its space so rows
			// stay the same height. Other coupons format start and end timestamps with the same
			// style arguments to fill the two placeholders of
			// store_coupon_period_of_validity_prompt_info.
			holder.validityView.setText(
					activity.getString(
							R.string.store_coupon_period_of_validity_prompt_info, 
							TimeUtils.formatTimestampWithStyle(
									coupon.couponStartTime, 
									3, 
									1), 
									TimeUtils.formatTimestampWithStyle(
											coupon.couponEndTime, 
											3, 
											1)));
		}
		
		// The checked state is read from the entity, so a recycled radio button shows its current
		// item's choice.
		holder.radioButton.setChecked(coupon.isChecked);
		return view;
	}

	/**
	 * 选择优惠券事件
	 * 
	 * @param position
	 *            当前选择项
	 */
	public void selectCoupon(int position, boolean isClicked) {
		// A position outside 0..size-1 clears every flag and leaves selectedPosition unchanged.
		int size = getItemCount();
		for (int i = 0; i < size; i++) {
			if (position == i) {
				getItem(i).isChecked = true;
				this.selectedPosition = i;
			} else {
				getItem(i).isChecked = false;
			}
		}
		this.notifyDataSetChanged();
		if (isClicked) {
			Intent returnIntent = new Intent();
			// The last item maps to -1 in the result and every other index is returned as is; with
			// four coupons, tapping index 3 returns -1 and tapping index 1 returns 1.
			returnIntent.putExtra("selectedIndex", position == size - 1 ? -1 : position);
			activity.setResult(Activity.RESULT_OK, returnIntent);
			// The adapter finishes its own Activity, so a tap ends the selection screen.
			activity.finish();
		}
	}

	/**
	 * 获取当前选择项
	 */
	public int getSelectedPosition() {
		return this.selectedPosition;
	}

	// click listener class
	private class CouponClickListener implements android.view.View.OnClickListener {

		private int position = -1;

		public CouponClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			selectCoupon(position, true);
		}

		public void setPosition(int position) {
			this.position = position;
		}
	}

	// view holder
	public static class CouponViewHolder {
		public RadioButton radioButton;
		public TextView titleView;
		public TextView validityView;
		public CouponClickListener clickListener;
	}

}
