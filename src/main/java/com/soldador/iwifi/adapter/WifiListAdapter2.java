/*
 * List adapter for Wi-Fi entries that draws one of three row forms. With no items it shows a
 * placeholder with a location button. A connected item shows the merchant's promotion or a welcome
 * line, and an unconnected item shows a signal icon, merchant name and description. getCount
 * reports one row for empty data so the placeholder appears. Promotion images load through
 * ImageLoader with an ImageLoadListener, which writes back loadedImageUrl and loadedBitmap for
 * later getView calls to compare against. The share link opens one reused share dialog, or the
 * register screen when the user is not logged in.
 */
package com.soldador.iwifi.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletec.android.lib.utils.TimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldador.iwifi.R;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.controls.dialog.WifiMainPageShareFriendsDialog;
import com.soldador.iwifi.data.ApiClient;
import com.soldador.iwifi.entity.ShareItem;
import com.soldador.iwifi.entity.WifiItem;
import com.soldador.iwifi.util.ActivityNavigator;
import com.soldador.iwifi.util.DisplayOptions;
import com.soldador.iwifi.util.WifiUtils;

import java.util.List;

public class WifiListAdapter2 extends ListBaseAdapter<WifiItem> {
	/**
	 * Five icons, indexed by the level that getView gets from
	 * WifiUtils.getSignalLevelWithMax(rssi, 5); the array length and that 5 must stay in step.
	 */
	private static final int[] signalIconIds = { R.drawable.ic_wifi_header_signal_1,
			R.drawable.ic_wifi_header_signal_2, R.drawable.ic_wifi_header_signal_3, R.drawable.ic_wifi_header_signal_4,
			R.drawable.ic_wifi_header_signal_5 };
	
	public WifiListAdapter2(Activity activity, List<WifiItem> data) {
		super(activity, data);
	}

	/**
	 * Created on the first share click and reused afterwards; later clicks only replace its share
	 * item.
	 */
	private WifiMainPageShareFriendsDialog shareDialog = null;
	private DisplayImageOptions displayOptions = null;
	/**
	 * Written by ImageLoadListener: the URL of the last promotion image that completed loading, or
	 * null after a cancel or failure. Together with loadedBitmap it acts as one cache entry shared
	 * by all rows.
	 */
	String loadedImageUrl = null;
	Bitmap loadedBitmap = null;
	
	/**
	 * Inflates a new row on every call and ignores convertView, so the ViewHolder class is not
	 * used here; with no items, position 0 becomes the placeholder row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if(getItemCount() == 0){
			view = getInflater().inflate(R.layout.layout_empty_view_with_txt_and_btn, null);
			Button locationBtn = (Button)view.findViewById(R.id.empty_btn);
			locationBtn.setOnClickListener(new LocationClickListener(this));
		}else{
			view = getInflater().inflate(R.layout.lv_item_wifi, null);
			
			//初始化相关的UI
			//活动区域
	        LinearLayout activityContainer = (LinearLayout)view.findViewById(R.id.ll_merchant_activity_container);
	        ImageView firstTipImage = (ImageView) view.findViewById(R.id.img_first_tip);
	        ImageView activityLogo = (ImageView)view.findViewById(R.id.img_activity_logo);
	        TextView activityShare = (TextView)view.findViewById(R.id.txt_activity_share);
	        // The listener keeps only the position and reads that row's item when clicked.
	        activityShare.setOnClickListener(new ShareClickListener(position));
	        TextView activityTitle = (TextView)view.findViewById(R.id.txt_merchant_activity_title);
	        TextView activityTimespan = (TextView)view.findViewById(R.id.txt_merchant_activity_timespan);
	        //活动以外的区域
	        LinearLayout merchantInfoContainer = (LinearLayout) view.findViewById(R.id.ll_merchant_base_info);
	        ImageView signalImage = (ImageView) view.findViewById(R.id.img_wifi_signal);
	        TextView merchantName = (TextView) view.findViewById(R.id.txt_merchant_name);
	        TextView merchantIntro = (TextView)view.findViewById(R.id.txt_merchant_intro);
	        //活动内容与非活动内容布局
	        RelativeLayout hasActivityContainer = (RelativeLayout) view.findViewById(R.id.tl_has_activity_container);
	        LinearLayout noActivityContainer = (LinearLayout) view.findViewById(R.id.ll_no_activity_container);
	        
	        //欢迎词
	        TextView welcomePrompt = (TextView)view.findViewById(R.id.txt_welcome_to_store_prompt);
	        LinearLayout separatorContainer = (LinearLayout) view.findViewById(R.id.wifi_item_seperator_container);
	        View separatorView = view.findViewById(R.id.view_normal_wifi_item_separator);
	        View lastSpanArea = view.findViewById(R.id.v_last_span_area);
	        
	        WifiItem item = getItem(position);
	        Log.i("dddd", item.toString());
	        // Connected items show the activity area and hide the base info area; unconnected
	        // items do the reverse.
	        if(item.bConnected){
	        	
	        	//显示之前，先全部进行初始化
	        	activityContainer.setVisibility(View.VISIBLE);
	        	merchantInfoContainer.setVisibility(View.GONE);
	        	if(item.promotion!=null){
	        		//有活动的情况
	        		hasActivityContainer.setVisibility(View.VISIBLE);
	            	noActivityContainer.setVisibility(View.GONE);
	                // Default display options are fetched once and kept for all later rows.
	                if(displayOptions == null){
	                	displayOptions = DisplayOptions.getDefaultOptions();
	                }
	            	String imgUrl = item.promotion.imageUrl;
	            	if (!TextUtils.isEmpty(imgUrl)) {
	            		// A load starts only when the URL differs from the last completed one. For
	            		// example, if two rows share a URL, the second reuses loadedBitmap once
	            		// the first has completed. While that first load is still running,
	            		// loadedImageUrl is not yet set, so the second row starts a load of its
	            		// own.
	            		if(!imgUrl.equals(loadedImageUrl)){
	            			//图片地址变化，重新加载
	            			ImageLoader.getInstance().displayImage(item.promotion.imageUrl, activityLogo, displayOptions, new ImageLoadListener(this, imgUrl));
	            		}else{
	            			// Covers a completed load that delivered a null bitmap; the image view
	            			// is then left as inflated.
	            			if(loadedBitmap != null){
	            				//地址没变则使用之前加载的图片
	            				activityLogo.setImageBitmap(loadedBitmap);
	            			}
	            		} 
					}
	            	
	            	activityTitle.setText(item.promotion.title);
	            	// Both timestamps are formatted with TimeUtils style 1 and joined as "start ~
	            	// end".
	            	activityTimespan.setText(TimeUtils.formatTimestamp(item.promotion.startTime, 1)+" ~ " +
	            			TimeUtils.formatTimestamp(item.promotion.endTime, 1));
	            	// INVISIBLE rather than GONE keeps the share link's space in the layout when
	            	// there is no gift text.
	            	if(TextUtils.isEmpty(item.promotion.giftShare)){
	            		activityShare.setVisibility(View.INVISIBLE);        		
	            	}else{
	            		activityShare.setVisibility(View.VISIBLE);
	            	}
	        	}else{
	        		//没有活动的情况	        		
	            	hasActivityContainer.setVisibility(View.GONE);
	            	noActivityContainer.setVisibility(View.VISIBLE);
	            	// Puts the merchant name after the welcome text inside a font tag coloured
	            	// #ff7800.
	            	welcomePrompt.setText(Html.fromHtml("欢迎光临<font color=\"#ff7800\">" + item.merchantName + "</font>"));
	        	}
	            
	            // Only the last row hides the separator container; for example, with 3 items,
	            // position 2 hides it.
	            if(position == getItemCount() -1){
	            	separatorContainer.setVisibility(View.GONE);
	            }else{
	            	separatorContainer.setVisibility(View.VISIBLE);
	            }
	        }else{
	        	//显示之前，先全部进行初始化
	        	activityContainer.setVisibility(View.GONE);
	        	merchantInfoContainer.setVisibility(View.VISIBLE);
	        	
	        	
	        	// The returned level is used directly as an index into signalIconIds.
	        	int signalLevel = WifiUtils.getSignalLevelWithMax(item.mRssi, 5);
	            signalImage.setImageResource(signalIconIds[signalLevel]);
	            merchantName.setText(item.merchantName);
	            merchantIntro.setText(item.merchantDesc);
	            
	            // The last unconnected row swaps its separator for the trailing spacer area.
	            if(position == getItemCount() -1){
	            	separatorView.setVisibility(View.GONE);
	            	lastSpanArea.setVisibility(View.VISIBLE);
	            }else{
	            	separatorView.setVisibility(View.VISIBLE);
	            	lastSpanArea.setVisibility(View.GONE);
	            }
	        }
		}
		return view;
	}
	
	@Override
	public int getCount() {
		// Returns 1 for an empty list so that getView draws the placeholder; for example, 0 items
		// gives 1 and 4 items gives 4.
		return getItemCount() == 0 ? 1 : getItemCount();
	}

	/**
	 * Holder for row views; getView looks its views up directly and never creates this class.
	 */
	public static class ViewHolder{
		public LinearLayout activityContainer;
        public LinearLayout merchantInfoContainer;
        public ImageView firstTipImage;
        public ImageView activityLogo;
        public TextView activityShare;
        public TextView activityTitle;
        public TextView activityTimespan;
        public TextView merchantName;
        public TextView merchantIntro;
        public LinearLayout noActivityContainer;
        public View separator;
	}
	
	/**
	 * Share handler bound to one row position; because it reads the item at click time, it follows
	 * whatever data is at that position then.
	 */
	private class ShareClickListener implements View.OnClickListener{

		private int position = -1;
		public ShareClickListener(int position){
			super();
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.txt_activity_share:
				Log.i("act", "准备进行活动分享");
				// When the user is not logged in, the register screen opens instead of the share
				// dialog.
				if(UserPrefs.isLoggedIn(activity)){
					WifiItem wi = getItem(position);
					if(wi != null){
						ShareItem item = new ShareItem();
						
						// Copies the promotion's id, title, content, image URL and gift text into
						// the share item; the jump URL is built from 1 and the promotion id.
						item.shareId = wi.promotion.id;
						item.shareTitle = wi.promotion.title;
						item.shareContent = wi.promotion.content;
						item.shareImgUrl = wi.promotion.imageUrl;
						item.promptContent = wi.promotion.giftShare;
						item.shareJumpUrl = ApiClient.buildShareActivityUrl(1, wi.promotion.id);
						
						// One dialog is kept per adapter, and later clicks only swap its item.
						if(shareDialog == null){
							shareDialog = new WifiMainPageShareFriendsDialog(activity, item);
						}else{
							shareDialog.setShareItem(item);
						}
						// Skips show() when the dialog is already visible.
						if(!shareDialog.isShowing()){
							shareDialog.show();
						}
					}
				}else{
					//未登录状态
					ActivityNavigator.openRegister(activity, false);
				}
				break;
			default :
				break;
			}
		}
	}
}
