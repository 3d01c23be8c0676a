/*
 * Binds favorite merchants into swipeable rows: a front view shows the logo, name and address, and
 * a back view serves as the delete area. Every getView measures the back view, stores its width,
 * passes it to the SwipeListView and sizes the back view to match, so the list's swipe width
 * follows the layout. Taps on the back view go through FavoriteItemClickListener to the
 * OnRightItemClickListener registered with setRightItemClickListener.
 */
package com.soldador.iwifi.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletec.android.lib.ui.swipelistview.SwipeListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldador.iwifi.R;
import com.soldador.iwifi.entity.UserFavoriteMerchantEntity;
import com.soldador.iwifi.util.DisplayOptions;

import java.util.List;

public class FavoriteMerchantAdapter extends ListBaseAdapter<UserFavoriteMerchantEntity> {

	//支持左右两侧滑动的ListView
	private SwipeListView swipeListView;
	//右侧删除视图的宽度
	private int rightViewWidth = 0;
	/**
	 * Image options for merchant logos, created on the first bind and reused for every row.
	 */
	private DisplayImageOptions displayOptions = null;
	//右侧删除灰度事件点击监听器
	OnRightItemClickListener rightItemClickListener = null;

	/**
	 * The rightViewWidth passed in only holds until the first getView, which replaces it with the
	 * measured width of the back view.
	 */
	public FavoriteMerchantAdapter(Activity activity, 
			List<UserFavoriteMerchantEntity> mActivityInfoList,
			int rightViewWidth, 
			SwipeListView swipeListView) {
		super(activity, mActivityInfoList);
		this.rightViewWidth = rightViewWidth;
		this.swipeListView = swipeListView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FavoriteViewHolder holder = null;
		if(convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.lv_item_user_favorite, parent, false);
			holder = new FavoriteViewHolder();
			holder.frontView = (RelativeLayout) convertView.findViewById(R.id.frontview);
			holder.backView = (RelativeLayout) convertView.findViewById(R.id.back);
			holder.logoView = (ImageView) convertView.findViewById(R.id.img_merchant_logo);
			holder.nameView = (TextView) convertView.findViewById(R.id.txt_merchant_name);
			holder.messageView = (TextView) convertView.findViewById(R.id.txt_merchant_message_content);
			holder.timeView = (TextView) convertView.findViewById(R.id.txt_merchant_message_time);
			holder.rightTextView = (TextView) convertView.findViewById(R.id.item_right_txt);
			convertView.setTag(holder);
		}else {
			holder = (FavoriteViewHolder)convertView.getTag();
		}
		// 获取删除按钮视图的宽度
		holder.backView.measure(
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Measuring with UNSPECIFIED lets the back view report its natural width; the layout call
		// then gives it bounds of that size before the width is read.
		holder.backView.layout(
				0, 
				0, 
				holder.backView.getMeasuredWidth(), 
				holder.backView.getMeasuredHeight());
		//设置删除按钮的宽度
		this.rightViewWidth = holder.backView.getMeasuredWidth();
		// The width is passed to the list on every bind, so the most recently bound row sets the
		// value the list holds.
		swipeListView.setRightViewWidth(this.rightViewWidth);
		LayoutParams params1 = new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		// The front view fills the row, while the back view gets exactly the measured width handed
		// to the list.
		holder.frontView.setLayoutParams(params1);
		LayoutParams params2 = new LayoutParams(
				rightViewWidth, 
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		holder.backView.setLayoutParams(params2);
		// A new listener is created on each bind so it carries the current position rather than
		// that of the view's earlier item.
		holder.backView.setOnClickListener(new FavoriteItemClickListener(this, position));
		
		//加载数据至视图
		UserFavoriteMerchantEntity model = (UserFavoriteMerchantEntity) getItem(position);
		//显示默认参数开启
		if (displayOptions == null) {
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

	// static class
	static class FavoriteViewHolder {
		RelativeLayout frontView;
		RelativeLayout backView;
		ImageView logoView;
		TextView nameView;
		TextView messageView;
		TextView timeView;
		TextView rightTextView;
	}

	/**
	 * Kept in a package-private field that FavoriteItemClickListener reads at click time, so a
	 * listener set after rows were bound still receives their clicks.
	 */
	public void setRightItemClickListener(OnRightItemClickListener rightItemClickListener) {
		this.rightItemClickListener = rightItemClickListener;
	}

	/**
	 * Callback for taps on a row's back view, given the tapped view and the row position.
	 */
	public static interface OnRightItemClickListener {
		public void onRightItemClick(View v, int position);
	}
	
}
