/*
 * Binds nearby merchants into list rows showing the logo, name, address, formatted distance,
 * coupon and Wi-Fi markers, and a row of small type icons. Type icons are ImageViews added at
 * runtime to the row's tag container. On a recycled row the old image children are removed before
 * addTypeTags appends the icons for the new item. formatDistance turns the item's distance into a
 * meters or kilometers label, and both binding paths share one lazily created DisplayImageOptions.
 */
package com.soldador.iwifi.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.lorletec.android.lib.ui.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldador.iwifi.R;
import com.soldador.iwifi.entity.WifiItem;
import com.soldador.iwifi.util.CommonUtils;
import com.soldador.iwifi.util.DisplayOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WifiListAdapter extends ListBaseAdapter<WifiItem> {

	private static final String TAG = WifiListAdapter.class.getSimpleName();

	private DisplayImageOptions displayOptions = null;

	public WifiListAdapter(Activity activity, List<WifiItem> wifiList) {
		super(activity, wifiList);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		WifiViewHolder holder = null;
		if (view == null) {
			holder = new WifiViewHolder();
			view = getInflater().inflate(R.layout.lv_item_merchant_info, null);
			holder.logoView = (ImageView) view.findViewById(R.id.img_merchant_logo);
			holder.nameView = (TextView) view.findViewById(R.id.txt_merchant_name);
			holder.couponIcon = (ImageView) view.findViewById(R.id.img_coupon_icon);
			holder.wifiIcon = (ImageView) view.findViewById(R.id.img_wifi_icon);
			holder.addressView = (TextView) view.findViewById(R.id.txt_merchant_address);
			holder.distanceView = (TextView) view.findViewById(R.id.txt_merchant_distance);
			holder.tagContainer = (LinearLayout) view.findViewById(R.id.ll_merchant_container);
			view.setTag(holder);
		} else {
			holder = (WifiViewHolder) view.getTag();
			//在添加子视图之前，将以前的子视图清除，防止视图叠加
			final int count = holder.tagContainer.getChildCount();
			// Walks from the end so removing a child does not shift the indices still to be
			// visited; only image children are removed, and any other child in the container
			// stays.
			for(int i = count - 1; i >= 0; i--) {
				View childView = holder.tagContainer.getChildAt(i);
				if(childView != null) {
					if(childView instanceof ImageView || childView instanceof CircleImageView) {
						holder.tagContainer.removeView(childView);
					}
				}
			}
		}
		WifiItem item = (WifiItem) getItem(position);
		//显示默认参数开启
		if (displayOptions == null) {
			displayOptions = DisplayOptions.getDefaultOptions();
		}
		ImageLoader.getInstance().displayImage(
				item.merchantThumbPath, 
				holder.logoView, 
				displayOptions);

		holder.nameView.setText(item.merchantName);
		holder.addressView.setText(item.merchantAddress);
		holder.distanceView.setText(formatDistance(item.distance));
		// Both markers are set in each branch because a recycled row may carry the visibility of
		// an earlier item.
		if (item.hasPromotion) {
			holder.couponIcon.setVisibility(View.VISIBLE);
		} else {
			holder.couponIcon.setVisibility(View.GONE);
		}
		//加载Wifi配置标识
		if(item.isRouter) {
			holder.wifiIcon.setVisibility(View.VISIBLE);
		}else {
			holder.wifiIcon.setVisibility(View.GONE);
		}
		//动态加载商家所属类型的标识
		addTypeTags(holder.tagContainer, item.merchantTypeTags);
		return view;
	}
	
	//添加商家类型图标
	private void addTypeTags(LinearLayout tagContianer, ArrayList<HashMap<String, String>> typeTags) {
		// A null or empty tag list adds nothing, leaving the container with no icons after the
		// cleanup in getView.
		if(typeTags != null && typeTags.size() > 0) {
			//显示默认参数开启
			if (displayOptions == null) {
				displayOptions = DisplayOptions.getDefaultOptions();
			}
			//获取uil加载器
			ImageLoader loader = ImageLoader.getInstance();
			//获取图标总数
			final int count = typeTags.size();
			//开始为商家添加图标
			LayoutParams params = new LayoutParams(CommonUtils.dpToPx(activity, 18.0F), CommonUtils.dpToPx(activity, 18.0F));
			// All icons share one LayoutParams: 18 dp square with a 3 dp left margin, converted to
			// pixels for this device.
			params.setMargins(CommonUtils.dpToPx(activity, 3.0F), 0, 0, 0);
			for(int i = 0; i < count; i++) {
				HashMap<String, String> itemTag = typeTags.get(i);
				// Tags without a "thumb" key, or with an empty value, are skipped, so the icon
				// count can be lower than the tag count.
				if(itemTag != null && itemTag.containsKey("thumb")) {
					String fileUrl = itemTag.get("thumb");
					if (!TextUtils.isEmpty(fileUrl)) {
						ImageView tagIconView = new ImageView(activity);
						tagIconView.setScaleType(ScaleType.CENTER_CROP);
						// Each icon starts GONE and is handed to TagIconLoadingListener together
						// with the load request.
						tagIconView.setVisibility(View.GONE);
						loader.displayImage(
								fileUrl, 
								tagIconView, 
								displayOptions, 
								new TagIconLoadingListener(this, tagIconView));
						//添加到子视图容器
						tagContianer.addView(tagIconView, params);
					}
				}
			}
		}
	}

	// 把距离格式化，显示给用户
	private String formatDistance(double distance) {
		StringBuilder builder = new StringBuilder();
		// Distances below 0.1, including negatives, show as "未知"; NaN fails this test, and its int
		// value 0 gives "0m".
		if (distance < 1.0e-01) {
			return "未知";
		} else {
			Double value1 = new Double(distance);
			// The value is truncated to an int before formatting, so 850.9 shows as "850m" and
			// 1000.9 as "1000m".
			int value2 = value1.intValue();
			if (value2 <= 1000) {
				// 显示m
				builder.append(value2 + "m");
			} else {
				// 显示km
				DecimalFormat f = new DecimalFormat("0.0");
				// Above 1000 the truncated value is shown in km with one decimal: 1560 gives 1.56,
				// formatted as "1.6km".
				builder.append(f.format(value2 / 1000.0) + "km");
			}

		}
		return builder.toString();
	}

	// view holder
	private static class WifiViewHolder {
		public ImageView logoView;
		public TextView nameView;
		public ImageView couponIcon;
		public ImageView wifiIcon;
		public TextView addressView;
		public TextView distanceView;
		public LinearLayout tagContainer;
	}

}
