/*
 * Renders each of the user's red packets as a one-line row and supplies the cents-to-yuan
 * formatter that RedPackageAdapter also calls.
 */
package com.soldador.iwifi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldador.iwifi.entity.UserRedPackageEntity;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Rows of the user's red packets: the amount in yuan (the entity holds cents).
 */
public class UserRedPackageAdapter extends ListBaseAdapter<UserRedPackageEntity> {

	public UserRedPackageAdapter(Activity activity, List<UserRedPackageEntity> list) {
		super(activity, list);
	}

	/** Cents as text to "¥12.34"; a non-numeric value is shown as it is. */
	static String formatAmount(String cents) {
		try {
			// Divides by 100 as a double and always shows two decimals: "1234" gives "¥12.34" and
			// "5" gives "¥0.05". Null, blank or out-of-int-range text fails parsing and comes back
			// unchanged.
			return "¥" + new DecimalFormat("######0.00").format(Integer.parseInt(cents) / 100d);
		} catch (NumberFormatException e) {
			return cents;
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = getInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) view.findViewById(android.R.id.text1)).setText(formatAmount(getItem(position).redPackageAmount) + " 红包");
		return view;
	}
}
