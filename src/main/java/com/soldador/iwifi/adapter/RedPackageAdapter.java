/*
 * Draws each red packet of an order's packet choice as a two-line row and, while drawing, writes
 * the row's usability into the entity's newStatus.
 */
package com.soldador.iwifi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldador.iwifi.entity.UserRedPackageEntity;

import java.util.List;

/**
 * Rows of the red packet choice for an order: amount, whether it can be used on this order and
 * whether it is the chosen one. A usable row gets newStatus 1 (a tap selects it), an unusable one
 * newStatus 0 (a tap clears it).
 */
public class RedPackageAdapter extends ListBaseAdapter<UserRedPackageEntity> {

	// 当前订单的金额
	private final double currentOrderAmount;

	public RedPackageAdapter(Activity activity, List<UserRedPackageEntity> list, double currentOrderAmount) {
		super(activity, list);
		this.currentOrderAmount = currentOrderAmount;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = getInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		// Example: amount "1250", usable and selected, gives "¥12.50 红包 ✓" over "可用". When
		// unusable, the second line reads "不满足使用条件" instead.
		UserRedPackageEntity item = getItem(position);
		// newStatus is recomputed from redPackageUsable every time the row is drawn, so it follows
		// that flag only after the row has been shown.
		item.newStatus = item.redPackageUsable ? 1 : 0;
		((TextView) view.findViewById(android.R.id.text1)).setText(UserRedPackageAdapter.formatAmount(item.redPackageAmount) + " 红包" + (item.bSelectedItem ? " ✓" : ""));
		((TextView) view.findViewById(android.R.id.text2)).setText(item.redPackageUsable ? "可用" : "不满足使用条件");
		// The row view is marked disabled whenever the packet is not usable.
		view.setEnabled(item.redPackageUsable);
		return view;
	}
}
