/*
 * Bottom-anchored share sheet that sends one ShareItem to WeChat or QQ. The constructor stores the
 * item, and onCreate styles the window, inflates the layout and shows the item's prompt text.
 * Clicks route through one onClick switch on view id: WeChat shares go through the WeChat manager,
 * whose boolean result triggers an install prompt, while QQ shares report back through a callback
 * that shows toasts. The window is widened to the display width both in onCreate and again after
 * each show.
 */
package com.soldador.iwifi.controls.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lorletec.android.lib.utils.Logger;
import com.soldador.iwifi.R;
import com.soldador.iwifi.entity.ShareItem;
import com.soldador.iwifi.share.QQShareManager;
import com.soldador.iwifi.share.WeChatShareManager;
import com.soldador.iwifi.util.ToastUtil;

public class WifiMainPageShareFriendsDialog extends com.soldador.iwifi.base.LorletecDialog implements View.OnClickListener {

	private TextView weixinFriendsTextView;

	private Button cancelButton;

	private TextView promptInfoView = null;

	private ShareItem shareItem = null;

	/**
	 * Package-visible so the share callback can use it as its toast context.
	 */
	Activity activity;

	

	public WifiMainPageShareFriendsDialog(Context context, ShareItem shareItem) {
		super(context, R.style.dialog);
		// The context must be an Activity, or this cast throws ClassCastException.
		this.activity = (Activity) context;
		this.shareItem = shareItem;
	}

	/**
	 * promptInfoView is only assigned in onCreate, so a non-null item must be set after the dialog
	 * has been created; a null item leaves the prompt text unchanged.
	 */
	public void setShareItem(ShareItem shareItem) {
		this.shareItem = shareItem;
		if (this.shareItem != null) {
			promptInfoView.setText("将活动分享到朋友圈，即可获得:\n"
					+ this.shareItem.promptContent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// Half-dims the content behind the dialog; FLAG_DIM_BEHIND below turns the dim on.
		p.dimAmount = 0.5f;
		p.width = (int) (getWindow().getWindowManager().getDefaultDisplay()
				.getWidth());
		p.x = 0;
		// The vertical offset is set to the full display height.
		p.y = (int) (getWindow().getWindowManager().getDefaultDisplay()
				.getHeight());
		onWindowAttributesChanged(p);
		getWindow().setAttributes(p);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// The no-title feature has to be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_wifi_mainpage_share);
		getWindow().setWindowAnimations(R.style.AlertListDialogAnimationStyle);
		
		weixinFriendsTextView = (TextView) findViewById(R.id.txt_share_for_weixin_friends);
		cancelButton = (Button) findViewById(R.id.btn_cancel_app_share);
		this.promptInfoView = (TextView) findViewById(R.id.txt_share_prompt_info);
		// With a null item the prompt keeps whatever text the layout defines.
		if(this.shareItem!=null)
		this.promptInfoView.setText("将活动分享到朋友圈，即可获得:\n"
				+ this.shareItem.promptContent);
		
		weixinFriendsTextView.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	};

	@Override
	public void show() {
		// Width is applied again after super.show, once the window exists, so the sheet spans the
		// display width each time it is shown.
		super.show();
		Display display = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = (int) display.getWidth(); 	 	// 宽度设置为屏幕
		getWindow().setAttributes(p);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_share_for_weixin_friends:
			// A false result means the share could not be handed to WeChat; the user is then
			// prompted to install the WeChat client.
			boolean result3 = WeChatShareManager.getInstance(activity).shareItemToTimeline(shareItem);
			if(result3==false){
				ToastUtil.showToastText(activity, "请下载微信客户端后再分享好友!");
			}
			break;
		case R.id.txt_share_for_weixin:
			Logger.e("AAAAAAAAAAAAAAAAAA","1111111111111");
			boolean result = WeChatShareManager.getInstance(activity).shareItemToSession(shareItem);
			if(result==false){
				ToastUtil.showToastText(activity, "请下载微信客户端后再分享好友!");
			}
			break;
		case R.id.txt_share_for_qq:
			Logger.e("AAAAAAAAAAAAAAAAAA","2222222222222");
			// The QQ result comes back asynchronously through the callback's toasts, not as a
			// return value.
			QQShareManager.getInstance(activity).shareItem(activity, shareItem, new WifiMainPageShareFriendsCallback(this));
			break;
		case R.id.btn_cancel_app_share:
			// Only the cancel button closes the sheet; the share branches leave it open.
			this.dismiss();
			break;
		}
	}
}
