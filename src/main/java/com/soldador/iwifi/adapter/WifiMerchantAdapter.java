/*
 * Lists Wi-Fi merchants with a logo, name, address, formatted distance, a coupon marker and a row
 * of small tag images. Rows are recycled through a view holder. Tag images are added at bind time,
 * so a recycled row first has its image children stripped from the tag container before the new
 * item's tags go in. Images load through the shared ImageLoader, using display options that are
 * fetched once.
 */
package com.soldador.iwifi.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.Map;

public class WifiMerchantAdapter extends ListBaseAdapter<WifiItem> {
	private static final String TAG = WifiMerchantAdapter.class.getSimpleName();

	private DisplayImageOptions imageOptions = null;
	
	public WifiMerchantAdapter(Activity activity, List<WifiItem> list) {
		super(activity, list);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WifiViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new WifiViewHolder();
			convertView = getInflater().inflate(R.layout.lv_item_merchant_info, null);
			
			viewHolder.logoView = (ImageView) convertView.findViewById(R.id.img_merchant_logo);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.txt_merchant_name);
			viewHolder.couponIcon = (ImageView) convertView.findViewById(R.id.img_coupon_icon);
			viewHolder.addressText = (TextView) convertView.findViewById(R.id.txt_merchant_address);
			viewHolder.distanceText = (TextView) convertView.findViewById(R.id.txt_merchant_distance);
			viewHolder.tagContainer = (LinearLayout) convertView.findViewById(R.id.ll_merchant_container);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (WifiViewHolder) convertView.getTag();
			
			int childCount = viewHolder.tagContainer.getChildCount();
			View child = null;
			// Walks backwards so that removing a child does not shift the indices still to be
			// visited. Only image children are removed, so any other views in the container stay.
			for (int i=childCount - 1; i>=0; i--) {
				child = viewHolder.tagContainer.getChildAt(i);
				if (child != null && (child instanceof ImageView || child instanceof CircleImageView)) {
					viewHolder.tagContainer.removeView(child);
				}
			}
		}
		
		final WifiItem entity = getItem(position);
		if (imageOptions == null) {
			imageOptions = DisplayOptions.getDefaultOptions();
		}
		ImageLoader.getInstance().displayImage(entity.merchantThumbPath, viewHolder.logoView, imageOptions);
		
		viewHolder.nameText.setText(entity.merchantName);
		viewHolder.addressText.setText(entity.merchantAddress);
		viewHolder.distanceText.setText(formatDistance(entity.distance));
		
		if (entity.hasPromotion) {
			viewHolder.couponIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.couponIcon.setVisibility(View.GONE);
		}
		
		// The tags are added after the stripping above, so a recycled row shows only this item's
		// tags.
		addPromotionThumbs(viewHolder.tagContainer, entity.merchantTypeTags);
		return convertView;
	}
	
	/**
	 * Each entry with a non-empty "thumb" value becomes an 18 dp square image with a 3 dp left
	 * margin. An entry that is null, lacks the key or has an empty value adds nothing, and so does
	 * a null or empty list.
	 */
	private void addPromotionThumbs(LinearLayout container, ArrayList<HashMap<String, String>> thumbPaths) {
		if (thumbPaths != null && thumbPaths.size() > 0) {
			if (imageOptions == null) {
				imageOptions = DisplayOptions.getDefaultOptions();
			}
			ImageLoader imageLoader = ImageLoader.getInstance();
			
			int size = thumbPaths.size();
			
			// One LayoutParams instance is shared by every thumb that is added.
			LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(CommonUtils.dpToPx(activity, 18.0F), CommonUtils.dpToPx(activity, 18.0F));
			imgLayoutParams.setMargins(CommonUtils.dpToPx(activity, 3.0F), 0, 0, 0);
			
			Map<String, String> map = null;
			String thumbPath = null;
			ImageView imgView = null;
			for (int i=0; i<size; i++) {
				map = thumbPaths.get(i);
				if (map != null && map.containsKey("thumb")) {
					thumbPath = map.get("thumb");
					if (!TextUtils.isEmpty(thumbPath)) {
						imgView = new ImageView(activity);
						imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						// The image starts GONE and is handed, together with this adapter, to
						// ThumbLoadingListener for the load callbacks.
						imgView.setVisibility(View.GONE);
						imageLoader.displayImage(thumbPath, imgView, imageOptions, new ThumbLoadingListener(this, imgView));
						container.addView(imgView, imgLayoutParams);
					}
				}
			}
		}
	}
	
	/**
	 * Treats the value as metres. Anything below 0.1 gives 未知 (unknown). Otherwise the value is
	 * truncated to whole metres, so 850.9 gives "850m" and 1000 gives "1000m", while 1234 becomes
	 * 1.234 km, formatted with one decimal as "1.2km".
	 */
	private String formatDistance(double distance) {
		StringBuilder sb = new StringBuilder();
		if (distance < 0.1) {
			sb.append("未知");
		} else {
			int distanceTemp = new Double(distance).intValue();
			if (distanceTemp <= 1000) {
				sb.append(distanceTemp + "m");
			} else {
				DecimalFormat format = new DecimalFormat("0.0");
				sb.append(format.format(distanceTemp/1000.0) + "km");
			}
		}
		return sb.toString();
	}

	private static class WifiViewHolder {
		public ImageView logoView;
		public TextView nameText;
		public ImageView couponIcon;
		public TextView addressText;
		public TextView distanceText;
		public LinearLayout tagContainer;
	}
	
}
