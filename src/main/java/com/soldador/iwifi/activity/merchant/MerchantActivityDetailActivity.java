/*
 * Shows one merchant promotion (title, start and end time, image, body text) and lets a logged-in
 * user share it with friends. The promotion normally arrives as a serialized intent extra.
 * loadData requests it from the server only when mPromotionItem is null and both the activity id
 * and merchant id extras are non-empty; the callback then stores the result and reruns
 * setPageControlsInfo to fill the same views. The title-bar share button builds a ShareItem from
 * whatever promotion is current.
 */
package com.soldador.iwifi.activity.merchant;

import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletec.android.lib.utils.StringUtils;
import com.lorletec.android.lib.utils.TimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldador.iwifi.R;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.base.LorletecBaseActivity;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.controls.dialog.MerchantShareFriendsDialog;
import com.soldador.iwifi.data.ApiClient;
import com.soldador.iwifi.entity.MerchantPromotionItem;
import com.soldador.iwifi.entity.ShareItem;
import com.soldador.iwifi.network.callback.BaseCallback;
import com.soldador.iwifi.util.ActivityNavigator;
import com.soldador.iwifi.util.DisplayOptions;

import java.util.List;

/**
 * 商户活动详情，可分享给好友
 */
public class MerchantActivityDetailActivity extends LorletecBaseActivity implements View.OnClickListener {

	private static final String TAG = MerchantActivityDetailActivity.class.getSimpleName();

	public static final String EXTRA_MERCHANT_ACTIVITY_EVENT_ID = "extra_merchant_activity_event_id";
	public static final String EXTRA_MERCHANT_INFO_FOR_ID = "extra_merchant_info_for_id";
	public static final String EXTRA_MERCHANT_ACTIVITY_EVENT_ITEM = "extra_merchant_activity_event_item";

	private MerchantPromotionItem mPromotionItem = null;
	private String activityId = null;
	private String merchantId = null;

	private DisplayImageOptions options = null; // 活动图片显示选项

	/* 页面控件 */
	private TextView mTxtActivityName = null;
	private TextView mTxtActivityStartAndEndTime = null;
	private ImageView imgPromotionImg = null;
	private TextView mTxtActivityContent = null;

	private MerchantShareFriendsDialog shareDlg = null;

	private int screenWidth = 0;

	@Override
	protected String getActivityTitle() {
		// The title is the merchant name passed under the list activity's key, so each caller that
		// opens this screen must supply that extra.
		return getIntent().getStringExtra(MerchantActivityListActivity.EXTRA_MERCHANT_NAME_INFO);
	}

	@Override
	protected void getSavedDataFromBundle(Bundle savedInstanceState) {
		super.getSavedDataFromBundle(savedInstanceState);

		// Both ids come from the launch intent rather than from savedInstanceState, and they are
		// used only by loadData to fetch the promotion when no item was passed in.
		this.activityId = getIntent().getStringExtra(EXTRA_MERCHANT_ACTIVITY_EVENT_ID);
		this.merchantId = getIntent().getStringExtra(EXTRA_MERCHANT_INFO_FOR_ID);
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_merchant_activity_event_detail;
	}

	@Override
	protected void setTitleControlsInfo() {
		super.setTitleControlsInfo();

		View mRightLayout = findViewById(R.id.title_bar_right_layout);
		ImageView imgRight = (ImageView) findViewById(R.id.title_bar_right_img);
		imgRight.setVisibility(View.VISIBLE);
		imgRight.setImageResource(R.drawable.icon_merchant_share);
		// The listener is set on the whole right-hand layout rather than on the icon, which is why
		// onClick switches on title_bar_right_layout.
		mRightLayout.setOnClickListener(this);
	}

	@Override
	protected void initComponents() {

		setTitleControlsInfo();

		// This may be null; in that case setPageControlsInfo leaves the views untouched and the
		// page is filled later by the network callback.
		mPromotionItem = (MerchantPromotionItem) getIntent().getSerializableExtra(EXTRA_MERCHANT_ACTIVITY_EVENT_ITEM);

		mTxtActivityName = (TextView) findViewById(R.id.txt_activity_name);
		mTxtActivityStartAndEndTime = (TextView) findViewById(R.id.txt_activity_start_end_date);
		imgPromotionImg = (ImageView) findViewById(R.id.img_promotion_img);
		mTxtActivityContent = (TextView) findViewById(R.id.txt_activity_desc);

		// Must run after the four findViewById calls above, because it writes into those views.
		setPageControlsInfo();

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();

		LorletecApplication.getInstance().reportEvent("ShopActivityDetailView");
	}

	private void setPageControlsInfo() {
		if (mPromotionItem != null) {
			SpannableString ssName = new SpannableString(
					getString(R.string.txt_merchant_event_name_prefix_prompt, mPromotionItem.promotionTitle));
			// The span always covers characters 0 to 4 of the formatted text, so it colours the
			// prefix only if the resource's prefix is exactly five characters long, and setSpan
			// throws if the whole text is shorter than five characters.
			ssName.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_gray_color_for_font)), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTxtActivityName.setText(ssName);

			SpannableString ssPeriodTime = new SpannableString(
					getString(R.string.merchant_events_start_end_time_txt,
							TimeUtils.formatTimestamp(mPromotionItem.promotionStartTime, 1),
							TimeUtils.formatTimestamp(mPromotionItem.promotionEndTime, 1)));
			// The same fixed five-character range is used for the prefix of the time-period
			// string.
			ssPeriodTime.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_gray_color_for_font)),
					0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTxtActivityStartAndEndTime.setText(ssPeriodTime);

			// The display options are created once and then reused on every later refresh from the
			// callback.
			if (options == null) {
				options = DisplayOptions.getDefaultOptions();
			}

			// A null or empty image URL hides the view entirely instead of leaving a blank gap.
			if (TextUtils.isEmpty(mPromotionItem.promotionImg)) {
				imgPromotionImg.setVisibility(View.GONE);
			} else {
				imgPromotionImg.setVisibility(View.VISIBLE);
				try {
					if (options == null) {
						options = DisplayOptions.getDefaultOptions();
					}
					ImageLoader.getInstance().displayImage(mPromotionItem.promotionImg, imgPromotionImg, options);
				} catch (NumberFormatException e) {
					Uri uri = Uri.parse(mPromotionItem.promotionImg);
					imgPromotionImg.setImageURI(uri);
				}
			}

			mTxtActivityContent.setText(mPromotionItem.promotionContent);
		}
	}

	@Override
	protected void loadData() {
		// With an item already present, or with either id missing, no request is made and the page
		// stays as the extras left it.
		if (mPromotionItem == null && StringUtils.isNotEmpty(activityId) && StringUtils.isNotEmpty(merchantId)) {
			ApiClient.buildStorePromotionUrl(activityId, merchantId, MerchantPromotionItem.class,
					new GetMerchantActivityDetailsHandler());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_bar_right_layout :

				// A user who is not logged in is sent to registration instead of seeing the
				// dialog.
				if (UserPrefs.isLoggedIn(MerchantActivityDetailActivity.this)) {
					// Before any promotion is available, the click does nothing.
					if (mPromotionItem != null) {

						String merchantName = getIntent().getStringExtra(MerchantActivityListActivity.EXTRA_MERCHANT_NAME_INFO);

						ShareItem item = new ShareItem();
						item.shareId = mPromotionItem.promotionId;
						// Falls back to the fixed placeholder text when the merchant name extra is
						// null or empty.
						item.shareTitle = TextUtils.isEmpty(merchantName) ? "暂无商户名称" : merchantName;
						item.shareContent = mPromotionItem.promotionTitle;
						item.shareImgUrl = mPromotionItem.promotionImg; // 分享使用的是活动详情的图片
						item.shareJumpUrl = ApiClient.buildShareActivityUrl(1, item.shareId);

						// The dialog is created once; later clicks swap in a fresh ShareItem, so
						// it always shares the promotion currently shown.
						if (shareDlg == null) {
							shareDlg = new MerchantShareFriendsDialog(MerchantActivityDetailActivity.this, item);
						} else {
							shareDlg.setShareItem(item);
						}

						// Prevents a second show() call while the dialog is already on screen.
						if (!shareDlg.isShowing()) {
							shareDlg.show();
						}
					}

				} else {
					ActivityNavigator.openRegister(MerchantActivityDetailActivity.this, false);
				}

				break;
		}
	}

	/**
	 * 获取商户活动/促销信息
	 */
	private class GetMerchantActivityDetailsHandler extends BaseCallback {

		/**
		 * Only a MerchantPromotionItem result updates the page; any other object is ignored, but
		 * the progress dialog is still dismissed.
		 */
		@Override
		public void onSuccess(Object obj, int resultCode) {
			super.onSuccess(obj, resultCode);
			dismissProgressDialog();

			if (obj != null && obj instanceof MerchantPromotionItem) {
				mPromotionItem = (MerchantPromotionItem) obj;
				setPageControlsInfo();
			}
		}

		@Override
		public void onFailed(String errorMsg, int resultCode) {
			super.onFailed(errorMsg, resultCode);
			dismissProgressDialog();
		}

		/**
		 * A list-shaped result is not used here; this override only closes the progress dialog.
		 */
		@Override
		public void onSuccess(List<Object> objList, int resultCode, int objListTotalCount) {
			super.onSuccess(objList, resultCode, objListTotalCount);
			dismissProgressDialog();

		}
	}
}
