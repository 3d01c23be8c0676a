/*
 * Shows merchant promotions as rows with a title, a start–end date line, an optional image and a
 * description, and opens the promotion's detail screen when the row's detail area is tapped. Each
 * inflated row gets one click listener whose position is rewritten whenever the row is recycled,
 * so a tap refers to the item last bound to that row. The event type given to the constructor is
 * passed on to the navigator with each opened item.
 */
package com.soldador.iwifi.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletec.android.lib.utils.TimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldador.iwifi.R;
import com.soldador.iwifi.entity.MerchantPromotionItem;
import com.soldador.iwifi.util.ActivityNavigator;
import com.soldador.iwifi.util.DisplayOptions;

import java.util.List;

public class MerchantPromotionAdapter extends ListBaseAdapter<MerchantPromotionItem>{
	private static final String TAG = MerchantPromotionAdapter.class.getSimpleName();
	private DisplayImageOptions imageOptions = null;
	private String eventType = null;
	private String extraInfo = null;
	
	public MerchantPromotionAdapter(Activity activity, List<MerchantPromotionItem> list, String eventType, String extraInfo) {
		super(activity, list);
		this.eventType = eventType;
		this.extraInfo = extraInfo;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PromotionViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new PromotionViewHolder();
			convertView = getInflater().inflate(R.layout.layout_merchant_event_item, null);
			
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.txt_activity_name);
			viewHolder.dateText = (TextView) convertView.findViewById(R.id.txt_activity_start_end_date);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.img_activity_img);
			viewHolder.descText = (TextView) convertView.findViewById(R.id.txt_activity_desc);
			
			viewHolder.detailLayout = (RelativeLayout) convertView.findViewById(R.id.rl_view_activity_detail);
			// There is one listener per inflated row, and recycled rows reuse it with an updated
			// position.
			viewHolder.clickListener = new PromotionClickListener(position);
			viewHolder.detailLayout.setOnClickListener(viewHolder.clickListener);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PromotionViewHolder) convertView.getTag();
			// Without this update, a recycled row would open the item it showed before.
			viewHolder.clickListener.setPosition(position);
		}
		
		MerchantPromotionItem item = getItem(position);
		viewHolder.nameText.setText(item.promotionTitle);
		// Both timestamps use the same format code, 1, and fill the two placeholders of
		// merchant_events_start_end_time_txt in start, end order.
		String startTimeStr = TimeUtils.formatTimestamp(item.promotionStartTime, 1);
		String endTimeStr = TimeUtils.formatTimestamp(item.promotionEndTime, 1);
		viewHolder.dateText.setText(activity.getResources().getString(R.string.merchant_events_start_end_time_txt, startTimeStr, endTimeStr));
		
		if (imageOptions == null) {
			imageOptions = DisplayOptions.getDefaultOptions();
		}
		ImageLoader imageLoader = ImageLoader.getInstance();
		
		// An empty image URL hides the image. A recycled row may have had it hidden, so the else
		// branch sets it visible again.
		if (TextUtils.isEmpty(item.promotionImg)) {
			viewHolder.imageView.setVisibility(View.GONE);
		} else {
			viewHolder.imageView.setVisibility(View.VISIBLE);
			imageLoader.displayImage(item.promotionImg, viewHolder.imageView, imageOptions);
		}
		
		viewHolder.descText.setText(item.promotionContent);
		return convertView;
	}

	private class PromotionClickListener implements View.OnClickListener {
		private int position = -1;
		
		public PromotionClickListener(int position) {
			this.position = position;
		}
		
		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Reads the item from the current list at click time, so position must still be a
			// valid index then. The two null arguments fill the navigator's last two parameters.
			ActivityNavigator.openMerchantActivityDetail(activity, getItemList().get(position), eventType, null, null);
		}
	}
	
	public static class PromotionViewHolder {
		public TextView nameText;
		public TextView dateText;
		public ImageView imageView;
		public TextView descText;
		public RelativeLayout detailLayout;
		public PromotionClickListener clickListener;
	}
}
