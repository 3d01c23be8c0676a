/*
 * Builds a settings row entirely in code. The constructor adds icon, text column, badge and switch
 * in that left-to-right order, reads three framework attributes from XML, and hides whatever is
 * not set. The setters afterwards only change the text and visibility of those fixed children;
 * nothing is added or removed later.
 */
package com.soldador.iwifi.controls.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A settings row: icon, label, optional sub label, optional red count badge and optional switch.
 * In XML the icon is android:src, the label android:text and the switch is shown when
 * android:checkable is true.
 */
public class SettingItemView extends LinearLayout {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(SettingItemView item, CompoundButton buttonView, boolean isChecked);
	}

	private final ImageView iconView;
	private final TextView labelView;
	private final TextView subLabelView;
	private final TextView redPointView;
	private final CheckBox switchView;

	public SettingItemView(Context context) {
		this(context, null);
	}

	public SettingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// One pad value is also used as the icon's right margin, so the row's padding and the icon
		// gap stay equal.
		int pad = dp(12);
		setPadding(pad, pad, pad, pad);
		setMinimumHeight(dp(48));

		iconView = new ImageView(context);
		LayoutParams iconParams = new LayoutParams(dp(24), dp(24));
		iconParams.rightMargin = pad;
		addView(iconView, iconParams);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		labelView = new TextView(context);
		labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		labelView.setTextColor(0xff202020);
		subLabelView = new TextView(context);
		subLabelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		subLabelView.setTextColor(Color.GRAY);
		subLabelView.setVisibility(GONE);
		texts.addView(labelView);
		texts.addView(subLabelView);
		// Width 0 with weight 1 lets the text column take all the space left over, which pushes
		// the badge and switch to the row's right edge.
		addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		redPointView = new TextView(context);
		redPointView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		redPointView.setTextColor(Color.WHITE);
		redPointView.setBackgroundColor(Color.RED);
		redPointView.setPadding(dp(6), 0, dp(6), 0);
		redPointView.setVisibility(GONE);
		addView(redPointView);

		switchView = new CheckBox(context);
		switchView.setVisibility(GONE);
		addView(switchView);

		Drawable icon = null;
		CharSequence label = null;
		boolean checkable = false;
		if (attrs != null) {
			// Each attribute gets its own one-element array, so index 0 always refers to that
			// attribute. Every TypedArray is recycled before the next one is obtained.
			TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.src });
			icon = a.getDrawable(0);
			a.recycle();
			a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
			label = a.getText(0);
			a.recycle();
			a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.checkable });
			checkable = a.getBoolean(0, false);
			a.recycle();
		}
		if (icon != null) {
			iconView.setImageDrawable(icon);
		} else {
			// Without android:src the icon and its right margin are both gone, so the label starts
			// at the left padding.
			iconView.setVisibility(GONE);
		}
		labelView.setText(label);
		if (checkable) {
			switchView.setVisibility(VISIBLE);
		}
	}

	private int dp(float value) {
		// Adds 0.5 before truncating, to round to the nearest pixel. At density 2.625, 12dp is
		// 31.5 and becomes 32, where plain truncation would give 31.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setChecked(boolean checked) {
		// Shows the switch even on a row not declared checkable in XML. A change of state also
		// fires any listener already set.
		switchView.setVisibility(VISIBLE);
		switchView.setChecked(checked);
	}

	public boolean isChecked() {
		return switchView.isChecked();
	}

	public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
		// Wraps the listener so it also receives this row; passing null removes the listener from
		// the switch.
		switchView.setOnCheckedChangeListener(listener == null ? null : new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				listener.onCheckedChanged(SettingItemView.this, buttonView, isChecked);
			}
		});
	}

	public void setSubLabel(CharSequence text) {
		subLabelView.setText(text);
		// Only null hides the sub label; an empty string keeps it visible but blank.
		subLabelView.setVisibility(text == null ? GONE : VISIBLE);
	}

	/** Shows the text in the red badge; null hides the badge. */
	public void setShowRedPointTxt(String text) {
		redPointView.setText(text);
		redPointView.setVisibility(text == null ? GONE : VISIBLE);
	}
}
