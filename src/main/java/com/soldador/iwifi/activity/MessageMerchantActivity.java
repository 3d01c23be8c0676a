/*
 * Shows the messages one merchant has sent, loading them from MessageDao by the id of the display
 * item passed in the intent and listing them through a QuickAdapter. msgItem is read by
 * getActivityTitle, initComponents and the click handlers, so getSavedDataFromBundle has to set it
 * first. With no item, the title falls back to a fixed sample name and the list stays empty. Each
 * row's detail link saves a status-3 action and then opens either a web page or a merchant
 * activity page, depending on the link type. The title-bar button opens the merchant's detail
 * page.
 */
package com.soldador.iwifi.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletec.android.lib.utils.StringUtils;
import com.lorletec.android.lib.utils.TimeUtils;
import com.landatro.android.adapter.QuickAdapter;
import com.landatro.android.util.BaseUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldador.iwifi.R;
import com.soldador.iwifi.base.LorletecBaseActivity;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.data.MessageDao;
import com.soldador.iwifi.entity.SystemMessageActionItem;
import com.soldador.iwifi.entity.SystemMsgDisplayItem;
import com.soldador.iwifi.entity.WifiItem;
import com.soldador.iwifi.util.ActivityNavigator;
import com.soldador.iwifi.util.DisplayOptions;
import com.soldador.iwifi.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MessageMerchantActivity extends LorletecBaseActivity implements View.OnClickListener {
	private static final String TAG = MessageMerchantActivity.class.getSimpleName();
	private ListView lstMessage;
	private List<SystemMsgDisplayItem> messageEntities;
	private QuickAdapter<SystemMsgDisplayItem> adapter;
	/**
	 * Null when the launching intent carries no display item under "extra_msg_dislay_item"; every
	 * later use checks for null first.
	 */
	SystemMsgDisplayItem msgItem=null;
	@Override
	protected void getSavedDataFromBundle(Bundle savedInstanceState) {
		Intent intent=this.getIntent();
		if(intent!=null){
			msgItem=(SystemMsgDisplayItem) intent.getSerializableExtra("extra_msg_dislay_item");
		}
	}
	@Override
	protected String getActivityTitle() {
		return msgItem!=null?msgItem.name:"示例商户（示例商场）";
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_message_merchant;
	}

	@Override
	protected void initComponents() {
		setTitleControlsInfo();
		TextView txtRightView = (TextView) findViewById(R.id.title_bar_right_txt);
		txtRightView.setText("进店");
		findViewById(R.id.title_bar_right_layout).setOnClickListener(this);
		if(msgItem!=null){
			// An id of 0 hides the enter-store button; INVISIBLE, unlike GONE, keeps its space in
			// the title bar.
			if(msgItem.id==0){
				findViewById(R.id.title_bar_right_layout).setVisibility(View.INVISIBLE);
			}
		}
		lstMessage = (ListView) findViewById(R.id.lst_message);
		/*调用数据访问对象，查询当前系统消息*/
		messageEntities = new ArrayList<SystemMsgDisplayItem>();
		// Negative ids skip the query and keep the empty list, so the empty view shows; id 0 is
		// still queried.
		if(msgItem!=null){
			if(msgItem.id>=0)
				messageEntities=MessageDao.MessageInfoDao.getMessagesByMerchant(msgItem.id); 
		}
		
		/*定义QuickAdatper来装载所有的消息*/
		adapter = new QuickAdapter<SystemMsgDisplayItem>(
				MessageMerchantActivity.this, R.layout.lv_item_message_merchant,
				messageEntities) {
			@Override
			public void fillView(ViewGroup parent, View itemView,
					final SystemMsgDisplayItem item, int position) {
				BaseUtil.setText(itemView, R.id.txt_title, item.title);
				BaseUtil.setText(
						itemView,
						R.id.txt_time,
						TimeUtils.getRelativeTimeLabel((long) (item.sendTime)*1000));
				final ImageView img_message = (ImageView) itemView
						.findViewById(R.id.img_message);
				if (TextUtils.isEmpty(item.msgImage)) {
					img_message.setVisibility(View.GONE);
				} else {
					img_message.setVisibility(View.VISIBLE);
					try {
						if (null == options) {
							options = DisplayOptions.getDefaultOptions();
						}

						ImageLoader.getInstance().displayImage(item.msgImage,
								img_message, options);
					} catch (NumberFormatException e) {
						img_message.setImageURI(Uri.parse(item.msgImage));
					}
				}
				BaseUtil.setText(itemView, R.id.txt_content, item.content);
				TextView txtDetail = (TextView) itemView
						.findViewById(R.id.txt_message_detail);
				if (StringUtils.isNotEmpty(item.assclinkValue)) {
					txtDetail.setVisibility(View.VISIBLE);
					txtDetail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// 点击关联活动，生成事件
							// 动作记录
							if (null != item) {
								// The action is saved with the current time in seconds before any
								// navigation, so it is recorded even when the link later proves
								// empty or invalid.
								SystemMessageActionItem actionItem = new SystemMessageActionItem();
								actionItem.msgId = item.id;
								actionItem.userid = UserPrefs
										.getUserId(MessageMerchantActivity.this);
								actionItem.status = 3;
								MessageDao.ActionDao.saveAction(actionItem, System.currentTimeMillis()/1000);
								// 解析关联
								int type=0;
								try{
									// A missing or non-numeric link type leaves type at 0, which
									// falls into the merchant-activity branch below.
									type=Integer.parseInt(item.asscLinkType);
								}catch(NumberFormatException ne){}
								if (type == 1) {
									// url
									// 直接跳转到相应的页面
									if (!TextUtils
											.isEmpty(item.assclinkValue)) {
										ActivityNavigator
												.openWebUrl(
														MessageMerchantActivity.this,
														item.assclinkValue,item.title);
									} else {
										ToastUtil.showToastText(MessageMerchantActivity.this, "跳转地址为空");
									}
								} else {
									// 直接跳转，进入到相应的页面
									if (!TextUtils.isEmpty(item.assclinkValue)&&msgItem!=null) {
										ActivityNavigator.openMerchantActivityDetail(MessageMerchantActivity.this,null,msgItem.name,item.assclinkValue,String.valueOf(msgItem.id));
													
									} else {
										ToastUtil.showToastText(MessageMerchantActivity.this, "一个非法的活动");
									}
								}
							}
						}
					});
				} else {
					txtDetail.setVisibility(View.GONE);
				}
			}
		};
		lstMessage.setAdapter(adapter);
		// 为空视图添加
		View emptyView = LayoutInflater.from(MessageMerchantActivity.this)
				.inflate(R.layout.layout_empty_view_with_one_text, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		emptyView.setLayoutParams(params);
		// setEmptyView only toggles the view's visibility and does not attach it, so the view is
		// added to the list's own parent here.
		ViewGroup parent = (ViewGroup) lstMessage.getParent();
		parent.addView(emptyView);
		lstMessage.setEmptyView(emptyView);
	}

	/**
	 * Built the first time a row has an image, then shared by every later row.
	 */
	DisplayImageOptions options = null;
	private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	@Override
	protected void loadData() {
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_bar_right_layout:
				if(msgItem!=null){
					// Only the merchant id, as a string, and the name are filled in; with no
					// msgItem the click does nothing.
					WifiItem wifiInfoItem = new WifiItem();
					wifiInfoItem.merchantId = msgItem.id+"";
					wifiInfoItem.merchantName = msgItem.name;
					ActivityNavigator.openMerchantDetail(MessageMerchantActivity.this, wifiInfoItem);
				}
				break;
			default:
				break;
			}
	}
}
