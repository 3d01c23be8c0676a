/*
 * Bottom share sheet for a merchant ShareItem, with targets for a WeChat chat, the WeChat timeline
 * and QQ, plus a cancel button. onCreate sets up the window and makes this dialog the listener for
 * all four controls. onClick reads whatever ShareItem is current at click time, so setShareItem
 * can swap the content between shows. Both WeChat paths show an install prompt when the manager
 * returns false, and QQ reports through a MerchantShareFriendsCallback.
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

/**
 * 拉起商家分享弹窗
 */
public class MerchantShareFriendsDialog extends com.soldador.iwifi.base.LorletecDialog implements
        View.OnClickListener {
    private TextView weixinButton;
    private TextView weixinFriendsButton;
    private TextView qqButton;
    private Button cancelButton;

    /**
     * Replaced by setShareItem; the value is read only when a share button is clicked.
     */
    private ShareItem shareItem = null;

    Activity activity;

    public MerchantShareFriendsDialog(Context context, ShareItem shareItem) {
        super(context, R.style.dialog);
        // The context must be an Activity. It is cast here and used for the window manager,
        // resources and toasts.
        activity = (Activity) context;
        this.shareItem = shareItem;
    }

    public void setShareItem(ShareItem shareItem) {
        this.shareItem = shareItem;
    }

    @Override
    protected void onCreate(Bundle soundInstanceState) {
        super.onCreate(soundInstanceState);
        //设置位于底部
        WindowManager.LayoutParams localLayoutParams = getWindow()
                .getAttributes();
        localLayoutParams.dimAmount = 0.5f;
        // Full display width, with y at the display height. show reapplies the width on every
        // later show.
        localLayoutParams.width = getWindow().getWindowManager()
                .getDefaultDisplay().getWidth();
        localLayoutParams.x = 0;
        localLayoutParams.y = getWindow().getWindowManager()
                .getDefaultDisplay().getHeight();
        onWindowAttributesChanged(localLayoutParams);

        getWindow().setAttributes(localLayoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Must come before the setContentView below, otherwise the window throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_merchant_share);
        getWindow().setWindowAnimations(R.style.AlertListDialogAnimationStyle);

        weixinButton = (TextView) findViewById(R.id.txt_share_for_weixin);
        weixinFriendsButton = (TextView) findViewById(R.id.txt_share_for_weixin_friends);
        qqButton = (TextView) findViewById(R.id.txt_share_for_qq);
        cancelButton = (Button) findViewById(R.id.btn_cancel_app_share);

        weixinButton.setOnClickListener(this);
        weixinFriendsButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();

        // Applied again after super.show because onCreate, with its width setting, runs only for
        // the first show.
        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();
        getWindow().setAttributes(p);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_share_for_weixin:
                Logger.error("AAAAAAAAAAAAAAAAAA", "1111111111111");
                // A false result means the WeChat share could not start, so the user is asked to
                // install the client.
                if (!WeChatShareManager.getInstance(activity).shareItemToSession(shareItem)) {
                    ToastUtil.showToastText(activity, "请下载微信客户端后再分享好友!");
                }
                break;
            case R.id.txt_share_for_qq:
                Logger.error("AAAAAAAAAAAAAAAAAA", "2222222222222");
                // The QQ outcome goes to the callback rather than a return value, so no toast is
                // shown here.
                QQShareManager.getInstance(activity).shareItem(activity, shareItem, new MerchantShareFriendsCallback(this));
                break;
            case R.id.txt_share_for_weixin_friends:
                // Shows the same install prompt as the chat path when the timeline share cannot
                // start.
                if (!WeChatShareManager.getInstance(activity).shareItemToTimeline(shareItem)) {
                    ToastUtil.showToastText(activity, "请下载微信客户端后再分享好友!");
                }
                break;
            case R.id.btn_cancel_app_share:
                this.dismiss();
                break;
            default:
                break;
        }
    }

}
