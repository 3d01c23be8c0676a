/*
 * Binds favorite merchants into SwipeListView rows, with a front view for the logo, name and
 * address and a back view beside it. The screen width is read once in the constructor. Each
 * getView measures the back view and sets the list's left offset to the screen width minus that
 * width. A right-item listener can be stored through setRightItemClickListener.
 */
package com.soldador.iwifi.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletec.android.lib.ui.swipelistview.SwipeListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldador.iwifi.R;
import com.soldador.iwifi.entity.UserFavoriteMerchantEntity;
import com.soldador.iwifi.util.DisplayOptions;

import java.util.List;

/**
 * 支持左右侧滑动的Adapter
 * 
 */

public class SwipeFavoriteAdapter extends ListBaseAdapter<UserFavoriteMerchantEntity> {

	//支持左右两侧滑动的ListView
	private SwipeListView swipeListView;
	//屏幕宽度
	private int screenWidth = 0;
	//图像显示加载参数
	private DisplayImageOptions displayOptions = null;
	//右侧删除灰度事件点击监听器
	private FavoriteMerchantAdapter.OnRightItemClickListener rightItemClickListener = null;

	public SwipeFavoriteAdapter(Activity activity, List<UserFavoriteMerchantEntity> mActivityInfoList, 
			SwipeListView swipeListView) {
		super(activity, mActivityInfoList);
		this.swipeListView = swipeListView;
		//获取屏幕大小
		Display display = activity.getWindowManager().getDefaultDisplay();
		// Display.getWidth is read only here, so the width used for offsets does not follow later
		// size changes such as rotation.
		this.screenWidth = display.getWidth();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SwipeFavoriteViewHolder holder = null;
		if(convertView == null) {
			convertView = getInflater().inflate(R.layout.lv_item_user_favorite, null);
			new SwipeFavoriteAdapter.SwipeFavoriteViewHolder();
			holder = new SwipeFavoriteAdapter.SwipeFavoriteViewHolder();
			holder.frontView = (RelativeLayout) convertView.findViewById(R.id.front);
			holder.backView = (LinearLayout) convertView.findViewById(R.id.back);
			holder.logoView = (ImageView) convertView.findViewById(R.id.img_merchant_logo);
			holder.nameView = (TextView) convertView.findViewById(R.id.txt_merchant_name);
			holder.messageView = (TextView) convertView.findViewById(R.id.txt_merchant_message_content);
			holder.timeView = (TextView) convertView.findViewById(R.id.txt_merchant_message_time);
			holder.rightTextView = (TextView) convertView.findViewById(R.id.item_right_txt);
			convertView.setTag(holder);
		}else {
			holder = (SwipeFavoriteAdapter.SwipeFavoriteViewHolder)convertView.getTag();
		}
		//获取删除按钮视图的宽度
		holder.backView.measure(
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)); 
		// UNSPECIFIED specs let the back view report its natural size, and layout then gives it
		// matching bounds before the width is read.
		holder.backView.layout(
				0, 
				0, 
				holder.backView.getMeasuredWidth(), 
				holder.backView.getMeasuredHeight());
		// Logs the measured back-view width under the tag "dimension" on every bind.
		Log.i("dimension", "" + holder.backView.getMeasuredWidth());
		//根据删除按钮的宽度设置左侧偏移
		int offSet = this.screenWidth - holder.backView.getMeasuredWidth();
		// The offset is applied only when positive: on a 720 px screen with a 160 px back view it
		// is 560, while a back view as wide as the screen leaves the list's previous offset in
		// place.
		if(offSet > 0) {
			swipeListView.setLeftOffset(offSet);
		}
		//装载数据
		UserFavoriteMerchantEntity model = (UserFavoriteMerchantEntity) getItem(position);
		//显示默认参数开启
		if (displayOptions == null) {
			// Created on the first bind and shared by all rows.
			displayOptions = DisplayOptions.getDefaultOptions();
		}
		ImageLoader.getInstance().displayImage(
				model.merchantLogo, 
				holder.logoView, 
				displayOptions);
		holder.nameView.setText(model.name);
		holder.messageView.setText(model.address);
		return convertView;
	}

	public void setRightItemClickListener(
			FavoriteMerchantAdapter.OnRightItemClickListener rightItemClickListener) {
		this.rightItemClickListener = rightItemClickListener;
	}

	// static class
	static class SwipeFavoriteViewHolder {
		//前端视图
		RelativeLayout frontView;
		//后端视图
		LinearLayout backView;
		ImageView logoView;
		TextView nameView;
		TextView messageView;
		TextView timeView;
		TextView rightTextView;
	}

}
