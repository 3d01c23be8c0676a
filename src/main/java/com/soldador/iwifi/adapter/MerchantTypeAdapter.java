/*
 * Lists merchant types as single-choice rows, coloring the selected type red and the rest black.
 * Each row's listener marks only its position as selected in the data and refreshes the list. It
 * then sends the owning Handler a message whose what is the constructor's messageWhat and whose
 * data holds the index under "selIndex".
 */
package com.soldador.iwifi.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldador.iwifi.R;
import com.soldador.iwifi.entity.MerchantTypeEntity;

import java.util.List;

public class MerchantTypeAdapter extends ListBaseAdapter<MerchantTypeEntity> {
	
	private int messageWhat; //消息码
	private Handler handler = null; //窗口回调的Handler
	
	public MerchantTypeAdapter(Activity activity, List<MerchantTypeEntity> dataList, int messageWhat, Handler handler){
		super(activity, dataList);
		this.messageWhat = messageWhat;
		this.handler = handler;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		MerchantTypeViewHolder holder = null;
		if(view == null){
			holder = new MerchantTypeViewHolder();
			view = getInflater().inflate(R.layout.gw_popwindow_bg, null);
			holder.nameView = (TextView)view.findViewById(R.id.tv_list_item);
			holder.iconView = (ImageView)view.findViewById(R.id.iv_list_item);
			// The listener lives in the holder and is pointed at the new position on recycle,
			// since a recycled view keeps its listener but now shows another item.
			holder.clickListener = new MerchantTypeClickListener(position);
			view.setOnClickListener(holder.clickListener);
			view.setTag(holder);
		}else{
			holder = (MerchantTypeViewHolder)view.getTag();
			holder.clickListener.setPosition(position);
		}
		//设置商铺类型
		holder.nameView.setText(getItem(position).typeName);
		// The color is set from the entity flag on every bind, so recycled views never keep an old
		// highlight.
		if(getItem(position).isSelected != false){
			holder.nameView.setTextColor(activity.getResources().getColor(R.color.red));
		}else{
			holder.nameView.setTextColor(activity.getResources().getColor(R.color.black));
		}
		return view;
	}
	
	//点击Item项回调类
	private class MerchantTypeClickListener implements OnClickListener{

		private int position = -1;
		
		public MerchantTypeClickListener(int position){
			this.position = position;
		}
		
		public void setPosition(int position){
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			// A position beyond the current data size is ignored. With three types and a tap on
			// position 1, the flags become false, true, false and the handler receives selIndex 1.
			if(position < getItemCount()){
				final int size = getItemCount();
				for(int i = 0; i < size; i++) {
					if(i == position) {
						getItem(i).isSelected = true;
					}else {
						getItem(i).isSelected = false;
					}
				}
				//处理点击数据
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("selIndex", position);
				msg.setData(bundle);
				//更新数据列表
				notifyDataSetChanged();
				//消息通知回调
				msg.what = messageWhat;
				// The list is notified of the new flags before the handler gets the message.
				handler.sendMessage(msg);
			}
		}
	}

	//视图持有者
	private class MerchantTypeViewHolder {
		public ImageView iconView;
		public TextView nameView;
		public MerchantTypeClickListener clickListener;
	}
	
}
