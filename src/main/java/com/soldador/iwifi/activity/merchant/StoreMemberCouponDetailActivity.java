/*
 * Shows one store member coupon passed in through the intent and lets the user share it from the
 * title bar. initComponents reads the coupon and the merchant name from the intent, then fills the
 * title, validity period, composed description and thumbnail; loadData does nothing, because all
 * content comes from the intent. Tapping the share icon opens a share dialog built from the coupon
 * for a logged-in user, or the register screen otherwise.
 */
package com.soldador.iwifi.activity.merchant;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletec.android.lib.utils.Logger;
import com.lorletec.android.lib.utils.TimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldador.iwifi.R;
import com.soldador.iwifi.base.LorletecBaseActivity;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.controls.dialog.MerchantShareFriendsDialog;
import com.soldador.iwifi.data.ApiClient;
import com.soldador.iwifi.entity.ShareItem;
import com.soldador.iwifi.entity.StoreCouponEntity;
import com.soldador.iwifi.util.ActivityNavigator;
import com.soldador.iwifi.util.DisplayOptions;

public class StoreMemberCouponDetailActivity extends LorletecBaseActivity implements View.OnClickListener {
    /**
     * LogCat log
     */
    private static final String TAG = StoreMemberCouponDetailActivity.class.getSimpleName();

    /**
     * EXTRA KEY: coupon item
     */
    public static final String EXTRA_STORE_COUPON_ITEM = "extra_store_coupon_item";

    /**
     * EXTRA KEY: MERCHANT NAME
     */
    public static final String EXTRA_STORE_COUPON_MERCHANT_NAME = "extra_store_coupon_merchant_name";

    private TextView txtCouponTitle = null;
    private TextView txtCouponTimeSpan = null;
    private TextView txtCouponDesc = null;

    private ImageView imgCouponPic = null;

    private StoreCouponEntity mStoreCouponEntity = null;

    private DisplayImageOptions options = null;

    /**
     * MERCHANT DETAIL SHARE DIALOG
     */
    private MerchantShareFriendsDialog shareDlg = null;

    /**
     * 商户名称
     */
    private String merchantName = null;

    @Override
    protected String getActivityTitle() {
        return "会员权益";
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_store_coupon_detail;
    }

    /**
     * Adds a visible share icon to the title bar's right side; clicks on its layout go to this
     * activity's onClick.
     */
    @Override
    protected void setTitleControlsInfo() {
        super.setTitleControlsInfo();
        // share
        View rightLayout = findViewById(R.id.title_bar_right_layout);
        ImageView shareImgView = (ImageView) findViewById(R.id.title_bar_right_img);
        shareImgView.setVisibility(View.VISIBLE);
        shareImgView.setImageResource(R.drawable.icon_merchant_share);

        rightLayout.setOnClickListener(this);
    }

    @Override
    protected void initComponents() {
        setTitleControlsInfo();
        mStoreCouponEntity = (StoreCouponEntity) getIntent().getSerializableExtra(EXTRA_STORE_COUPON_ITEM);
        merchantName = getIntent().getStringExtra(EXTRA_STORE_COUPON_MERCHANT_NAME);
        txtCouponTitle = (TextView) findViewById(R.id.txt_coupon_title);
        txtCouponTimeSpan = (TextView) findViewById(R.id.txt_coupon_time_span);
        txtCouponDesc = (TextView) findViewById(R.id.txt_coupon_desc);
        imgCouponPic = (ImageView) findViewById(R.id.img_merchant_coupon_pic);
        if (mStoreCouponEntity != null){
            txtCouponTitle.setText(mStoreCouponEntity.couponTitle);
            // Both timestamps are formatted with style arguments 1, 1 and placed into the string
            // resource's start and end placeholders.
            String couponTimeSpan = getString(R.string.store_coupon_time_span_prompt_info,
                    TimeUtils.formatTimestampWithStyle(mStoreCouponEntity.couponStartTime, 1, 1),
                    TimeUtils.formatTimestampWithStyle(mStoreCouponEntity.couponEndTime, 1, 1));
            txtCouponTimeSpan.setText(couponTimeSpan);
            // The description is the coupon text, a newline, then the period info, limit string
            // and promotion text appended directly with no separators between them.
            StringBuilder strBuilder = new StringBuilder(mStoreCouponEntity.couponDesc+"\n")
                    .append(mStoreCouponEntity.couponPeroid.getActivityTimePeroidInfo())
                    .append(mStoreCouponEntity.getActivityLimitString())
                    .append(mStoreCouponEntity.couponPrivilegeEntity.getPromotionDesc());
            txtCouponDesc.setText(strBuilder.toString());
            // init display options
            if (options == null) {
                options = DisplayOptions.getDefaultOptions();
            }
            ImageLoader imageLoader = ImageLoader.getInstance();
            Logger.info(TAG, "图片地址是:"+mStoreCouponEntity.couponThumbPath);
            // With no thumbnail path the image view is removed from layout (GONE), so no blank
            // space remains.
            if (!TextUtils.isEmpty(mStoreCouponEntity.couponThumbPath)){
                imageLoader.displayImage(mStoreCouponEntity.couponThumbPath, imgCouponPic, options);
            } else {
                imgCouponPic.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_right_layout:
                // share
                if (UserPrefs.isLoggedIn(this)) {
                    if (mStoreCouponEntity != null){
                        ShareItem shareItem = new ShareItem();
                        // The share carries the merchant name as title, the coupon title as
                        // content and the thumbnail as image. The jump link is built from share
                        // type 2 and the coupon id.
                        shareItem.shareId = mStoreCouponEntity.couponId;
                        shareItem.shareTitle = merchantName;
                        shareItem.shareContent = mStoreCouponEntity.couponTitle;
                        shareItem.shareImgUrl = mStoreCouponEntity.couponThumbPath;
                        shareItem.shareJumpUrl = ApiClient.buildShareActivityUrl(2, shareItem.shareId);
                        // One dialog is kept and reused, and only its share item is replaced; show
                        // is called only when it is not already showing, so repeated taps do not
                        // stack dialogs.
                        if (shareDlg == null) {
                            shareDlg = new MerchantShareFriendsDialog(this, shareItem);
                        } else {
                            shareDlg.setShareItem(shareItem);
                        }
                        if (!shareDlg.isShowing()) {
                            shareDlg.show();
                        }
                    }
                } else {
                    ActivityNavigator.openRegister((Context) this, false);
                }

                break;
            default:
                break;
        }
    }
}
