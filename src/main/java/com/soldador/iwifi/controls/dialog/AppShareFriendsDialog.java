/*
 * Bottom share sheet that offers the app's share link to WeChat or QQ and also shows that link as
 * a QR code. onCreate sets up the window, inflates the layout, encodes the URL from
 * ApiClient.buildShareUrl into a bitmap and makes this dialog the click listener of the three text
 * buttons. onClick then dispatches on the view id, and each share path asks ApiClient for the URL
 * again at click time. The Context passed in must be an Activity, because it is cast and later
 * used for the window manager, resources and toasts.
 */
package com.soldador.iwifi.controls.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletec.android.lib.utils.Logger;
import com.google.zxing.WriterException;
import com.soldador.iwifi.R;
import com.soldador.iwifi.data.ApiClient;
import com.soldador.iwifi.share.QQShareManager;
import com.soldador.iwifi.share.WeChatShareManager;
import com.soldador.iwifi.util.CommonUtils;
import com.soldador.iwifi.util.ToastUtil;
import com.soldador.iwifi.util.qrcode.QrCodeEncoder;

public class AppShareFriendsDialog extends com.soldador.iwifi.base.LorletecDialog implements
        View.OnClickListener {
    private TextView weixinButton;
    private TextView qqButton;
    private TextView cancelButton;
    private ImageView qrImageView = null;

    Activity activity;

    /**
     * Because of this cast, a non-Activity context fails with a ClassCastException when the dialog
     * is constructed, not later when a button is clicked.
     */
    public AppShareFriendsDialog(Context context) {
        super(context, R.style.dialog);
        activity = (Activity) context;

    }

    @Override
    protected void onCreate(Bundle soundInstanceState) {
        super.onCreate(soundInstanceState);
        //设置位于底部
        WindowManager.LayoutParams localLayoutParams = getWindow()
                .getAttributes();
        localLayoutParams.dimAmount = 0.5f;
        // The width spans the full display and y is set to the display height. show repeats the
        // width step because onCreate runs only on the first show.
        localLayoutParams.width = getWindow().getWindowManager()
                .getDefaultDisplay().getWidth();
        localLayoutParams.x = 0;
        localLayoutParams.y = getWindow().getWindowManager()
                .getDefaultDisplay().getHeight();
        onWindowAttributesChanged(localLayoutParams);

        getWindow().setAttributes(localLayoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Feature requests must come before setContentView or the window throws, so this call
        // stays above the layout inflation.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);


        setContentView(R.layout.dialog_iwifi_share);
        getWindow().setWindowAnimations(R.style.AlertListDialogAnimationStyle);

        weixinButton = (TextView) findViewById(R.id.txt_share_for_weixin);
        qqButton = (TextView) findViewById(R.id.txt_share_for_qq);
        cancelButton = (TextView) findViewById(R.id.txt_cancel_app_share);
        qrImageView = (ImageView) findViewById(R.id.img_share_quad);


        // A null or empty URL skips encoding entirely, so the image view keeps whatever the layout
        // gives it.
        String shareUrl = ApiClient.buildShareUrl();
        Bitmap newBitmap = null;
        if (!TextUtils.isEmpty(shareUrl)) {
            try {
                // A WriterException is swallowed here, so newBitmap stays null and the same
                // fallback as for an empty URL applies.
                newBitmap = QrCodeEncoder.createQrCodeBitmap(shareUrl, CommonUtils.dpToPx(activity, 200.0F));
            } catch (WriterException e) {
            }
        }

        if (newBitmap != null) {
            // 输出二维码内容
            Logger.debug("quad", "shareUrl=" + shareUrl);
            qrImageView.setImageBitmap(newBitmap);
        }


        weixinButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();

        // Setting the width again after super.show covers later shows of an already created
        // dialog, for which onCreate is not called again.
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

                // shareWebpageToSession returns false when the share cannot start. The toast then
                // asks the user to install the WeChat client before sharing.
                if (!WeChatShareManager.getInstance(activity).shareWebpageToSession(ApiClient.buildShareUrl(), activity.getResources().getString(R.string.app_share_title_info), activity.getResources().getString(R.string.app_share_content_digist_info))) {
                    ToastUtil.showToastText(activity, "请下载微信客户端后再分享好友!");
                }

                break;
            case R.id.txt_share_for_qq:
                Logger.error("AAAAAAAAAAAAAAAAAA", "2222222222222");

                // The QQ outcome is delivered to an AppShareFriendsCallback built around this
                // dialog, not returned here.
                QQShareManager.getInstance(activity).shareWebpage( activity,
                        activity.getResources().getString(R.string.app_share_title_info),
                        activity.getResources().getString(R.string.app_share_content_digist_info), ApiClient.buildShareUrl(), new AppShareFriendsCallback(this));
                break;
            case R.id.txt_cancel_app_share:
                this.dismiss();
                break;
            default:
                break;
        }
    }
}
