/*
 * Shows one merchant's detail page. The intent supplies a WifiItem carrying the merchant id.
 * loadData first checks the user's membership at that store (only when logged in and the id is in
 * range), then fetches the full MerchantDetailedInfoItem, and setPageControlsInfo rebuilds the
 * page from it. The page is a vertical stack of sections, each with a setter that shows or hides
 * its block, and every click goes through one onClick switch that opens other screens, toggles
 * favorite, thumb-up or membership through ApiClient, or copies and shares merchant data. Favorite
 * and thumb-up replies edit the cached detail object in place, and finalizeBeforeDestroy reports
 * the final favorite change and thumb-up count to the stat service when the screen closes.
 */
package com.soldador.iwifi.activity.merchant;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletec.android.lib.utils.Logger;
import com.lorletec.android.lib.utils.StringUtils;
import com.lorletec.android.lib.utils.TimeUtils;
import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.soldador.iwifi.R;
import com.soldador.iwifi.adapter.MerchantProductAdapter;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.base.LorletecBaseActivity;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.controls.dialog.LorletecDialog;
import com.soldador.iwifi.controls.dialog.MerchantShareFriendsDialog;
import com.soldador.iwifi.data.ApiUrls;
import com.soldador.iwifi.data.ApiClient;
import com.soldador.iwifi.entity.MemberJoinedStoreEntity;
import com.soldador.iwifi.entity.MerchantDetailedInfoItem;
import com.soldador.iwifi.entity.MerchantPromotionItem;
import com.soldador.iwifi.entity.ShareItem;
import com.soldador.iwifi.entity.StoreCouponEntity;
import com.soldador.iwifi.entity.WifiItem;
import com.soldador.iwifi.network.callback.BaseCallback;
import com.soldador.iwifi.service.IWifiServiceCallback;
import com.soldador.iwifi.util.ActivityNavigator;
import com.soldador.iwifi.util.CommonUtils;
import com.soldador.iwifi.util.DisplayOptions;
import com.soldador.iwifi.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家详情界面
 * 
 */
public class MerchantDetailActivity extends LorletecBaseActivity implements View.OnClickListener {
	/**
	 * Intent extra keys read in getActivityTitle: the WifiItem whose merchantId and merchantName
	 * drive loading, and a flag asking finalizeBeforeDestroy to set result 603 when the favorite
	 * status has changed.
	 */
	public static final String EXTRA_WIFI_ITEM_INFO = "extra_wifi_item_info";
	public static final String EXTRA_NEED_SET_RESULT_VALUE = "extra_need_set_result_value";
	private static final String TAG = MerchantDetailActivity.class.getSimpleName();

	private boolean needSetResult;
	/**
	 * Assigned only in getActivityTitle; loadData, getStoreDetailedInfo and the order-pay click
	 * all dereference it, so they rely on that method having run first.
	 */
	private WifiItem mWifiItem = null;

	private TextView title;
	private ImageView mTxtMerchantLogo = null;
	private TextView mTxtMerchantName = null;

	// 块
	private RelativeLayout mMerchantSimpleInfoContainer = null;
	private LinearLayout mMerchantCustomizedLogoContainer = null;
	private ImageView mImgFavoriteLogo = null;
	private TextView mMerchantThumbUpCount = null;

	private TextView mTxtMerchantPhone = null;
	private RelativeLayout mMerchantPhoneContainer = null;
	private View mPhoneSerparatorLine =null;

	private TextView mTxtMerchantAddress = null;
	private RelativeLayout mMerchantAddressContainer = null;
	private LinearLayout mSeparatorLineBetweenAddressAndCoupon = null;

	private RelativeLayout mRlOrderPayContainer = null;
	private TextView mBtnOrderPay = null;
	private TextView mTxtDiscountCouponInfo = null;
	private LinearLayout mSeparatorLineBetweenCouponAndPrivilege = null;

	private RelativeLayout memberPrivilegeContainer = null;
	private TextView mTxtMemberPrivilegeInfomation = null;
	private FrameLayout mFlBecomeMemberContainer;
	private ImageButton mImgBtnIcRight = null;
	private TextView mImgBecomeMembers = null;

	private LinearLayout mSeparatorLineBetweenPrivilegeAndEvents = null;
	private LinearLayout mMerchantActivitiesContainer = null;
	private TextView mTxtMerchantEventTitle;
	private LinearLayout mMerchantEventsListContainer = null;
	private TextView mTxtViewMoreMerchantEvents = null;

	private LinearLayout mSeparatorLineBetweenEventsAndExhibitions = null;
	private LinearLayout mGoodsExhibitionContainer = null;
	private RelativeLayout mGoodsExhibitionTitleContainer = null;
	private TextView mTxtMerchantProductListTitle = null;
	private GridView mProductListView = null;

	private LinearLayout mSeparatorLineBetweenExhibitionsAndStory = null;
	private RelativeLayout mMerchantBrandStoryContainer = null;
	private TextView mTxtMerchantBrandStoryTitle = null;
	private TextView mTxtMerchantBrandStory = null;
	
	private Button btnFollowWebchatPublicNum = null;
	private Button btnBrandOfficialWebsite = null;

	/**
	 * Fetched lazily from the application by getWifiServiceCallback and cached for the life of the
	 * screen.
	 */
	private IWifiServiceCallback mWifiServiceCallback = null;
	/**
	 * Image options shared by every ImageLoader call on this page; each method that loads an image
	 * creates the default options if they are still null.
	 */
	private DisplayImageOptions options = null;
	/**
	 * Null until the store-info response arrives; every section setter treats null as
	 * hide-or-placeholder. Favorite and thumb-up replies modify this object in place rather than
	 * reloading it.
	 */
	MerchantDetailedInfoItem mMerchantDetailedInfo = null;
	/**
	 * The user's own membership at this store, taken from the is_member reply or set true after a
	 * successful join; combined with the store's isMember flag in setMemberPrivilegeControlInfo
	 * and in the privilege click.
	 */
	private boolean isStoreMember = false;
	private MerchantShareFriendsDialog shareDlg=null;
	/**
	 * Set true once a promotion list longer than two has been shown; switchMerchantActivityDisplay
	 * does nothing while it is false.
	 */
	private boolean hHasMoreEvents = false;
	/**
	 * Rows for promotions from index 2 onward, inflated on the first expand and reused for later
	 * expand and collapse taps; cleared whenever the promotion section is rebuilt so a reload
	 * re-inflates them from the new list.
	 */
	private List<View> moreMerchantEventView = new ArrayList<View>();
	/**
	 * Argument for the next switchMerchantActivityDisplay call: true means the next view-more tap
	 * expands, false means it collapses.
	 */
	private boolean bAdd = false;
	/**
	 * Created on the first public-account copy and reused, so repeated taps do not stack dialogs.
	 */
	private LorletecDialog dialog = null;
	private ClipboardManager clipboard = null;
	/**
	 * Both statuses are set together from isCollection when details load for a logged-in user;
	 * only newCollectionStatus changes afterwards, so toggling favorite twice brings them equal
	 * again and no change is reported at destroy.
	 */
	private int originalCollectionStatus = 0; //商家原始收藏状态，0为未收藏，1为收藏
	private int newCollectionStatus = 0; //商家当前的收藏状态，0为未收藏，1为收藏
	private long startTime = 0L;

	@Override
	protected String getActivityTitle() {
		// Besides supplying the title, this is where both intent extras are read; a missing
		// WifiItem gives an empty title.
		mWifiItem = (WifiItem) getIntent().getSerializableExtra(EXTRA_WIFI_ITEM_INFO);
		needSetResult = getIntent().getBooleanExtra(EXTRA_NEED_SET_RESULT_VALUE, false);
		return mWifiItem != null ? mWifiItem.merchantName : "";
	}

	private IWifiServiceCallback getWifiServiceCallback() {
		if (mWifiServiceCallback == null) {
			mWifiServiceCallback = LorletecApplication.getInstance().getStatService();
		}
		return mWifiServiceCallback;
	}
	
	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_merchant_new_detail;
	}

	@Override
	protected void finalizeBeforeDestroy() {
		super.finalizeBeforeDestroy();
		MerchantDetailedInfoItem item = mMerchantDetailedInfo;
		// Exceptions from the service calls are swallowed so the teardown in the caller continues.
		try {
			if (item != null) {
				int value = 0;
				// Example: page opened with favorite off (original 0) and the user favorites (new
				// 1): value becomes 1 and event 2 is sent with it; unfavoriting a favorited store
				// gives -1 instead. Equal statuses send no event 2 and set no result.
				if(originalCollectionStatus!=newCollectionStatus){
					UserPrefs.setForeground(true);
					if(newCollectionStatus==0){
						value=-1;
					}else if(newCollectionStatus==1){
						value=1;
					}
					getWifiServiceCallback().notifyEvent(2,mMerchantDetailedInfo.id,value);
					
					if(needSetResult){
						this.setResult(603);
					}
				}
				// Sent whenever details were loaded, changed or not, carrying the locally tracked
				// thumb-up count.
				getWifiServiceCallback().notifyEvent(1,mMerchantDetailedInfo.id,mMerchantDetailedInfo.thumbUpCount);
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void setTitleControlsInfo() {
		super.setTitleControlsInfo();
		// Kept so setMerchantBaseInfo can replace the intent-supplied title with the loaded
		// merchant name.
		title = (TextView) super.findViewById(R.id.title_bar_title_txt);

		// 右上角分享按钮
		 View shareBtnLayout = findViewById(R.id.title_bar_right_layout);
		 ImageView shareImgView = (ImageView) findViewById(R.id.title_bar_right_img);
		 shareImgView.setVisibility(View.VISIBLE);
		 shareImgView.setImageResource(R.drawable.icon_merchant_share);
		 // The whole right-hand layout is the click target; onClick handles it under the
		 // title_bar_right_layout id.
		 shareBtnLayout.setOnClickListener(this);
	}

	@Override
	protected void initComponents() {
		// Title controls are set up first so title is non-null when setPageControlsInfo below
		// reaches setMerchantBaseInfo.
		setTitleControlsInfo();

		mTxtMerchantLogo = (ImageView) findViewById(R.id.img_merchant_logo);
		mTxtMerchantName = (TextView) findViewById(R.id.txt_merchant_name);

		// 块
		mMerchantSimpleInfoContainer = (RelativeLayout) findViewById(R.id.ll_merchant_simple_info_container);
		mMerchantCustomizedLogoContainer = (LinearLayout) findViewById(R.id.ll_merchant_customized_logo_container);
		mImgFavoriteLogo = (ImageView) findViewById(R.id.img_favorite_logo);
		mMerchantThumbUpCount = (TextView) findViewById(R.id.txt_thumbup_logo_and_count);
		// Favorite and thumb-up share this activity as their listener; onClick tells them apart by
		// view id.
		mImgFavoriteLogo.setOnClickListener(this);
		mMerchantThumbUpCount.setOnClickListener(this);

		mTxtMerchantPhone = (TextView) findViewById(R.id.txt_merchant_phone);
		mMerchantPhoneContainer = (RelativeLayout) findViewById(R.id.rl_merchant_phone_container);
		mPhoneSerparatorLine = (View) findViewById(R.id.view_line1);
		mMerchantPhoneContainer.setOnClickListener(this);

		mTxtMerchantAddress = (TextView) findViewById(R.id.txt_merchant_address);
		mMerchantAddressContainer = (RelativeLayout) findViewById(R.id.rl_merchant_address_container);
		mMerchantAddressContainer.setOnClickListener(this);
		mSeparatorLineBetweenAddressAndCoupon = (LinearLayout) findViewById(R.id.line_separator_between_address_and_coupon);

		mBtnOrderPay = (TextView) findViewById(R.id.btn_order_pay);
		mBtnOrderPay.setOnClickListener(this);
		mRlOrderPayContainer = (RelativeLayout) findViewById(R.id.rl_order_pay_container);
		mTxtDiscountCouponInfo = (TextView) findViewById(R.id.txt_discount_coupon_content);
		mSeparatorLineBetweenCouponAndPrivilege = (LinearLayout) findViewById(R.id.line_separator_between_coupon_and_privilege);

		memberPrivilegeContainer = (RelativeLayout) findViewById(R.id.ll_member_privilege_container);
		memberPrivilegeContainer.setOnClickListener(this);
		mTxtMemberPrivilegeInfomation = (TextView) findViewById(R.id.txt_member_privilege_infomation);
		mFlBecomeMemberContainer = (FrameLayout) findViewById(R.id.fl_become_member_container);
		mImgBtnIcRight = (ImageButton) findViewById(R.id.img_btn_ic_right);
		mImgBecomeMembers = (TextView) findViewById(R.id.txt_become_members);
		// The privilege container and this join button both route to onClick;
		// setMemberPrivilegeControlInfo later removes or restores the container's listener
		// depending on membership.
		mImgBecomeMembers.setOnClickListener(this);
		mSeparatorLineBetweenPrivilegeAndEvents = (LinearLayout) findViewById(R.id.line_separator_between_privilege_and_activity);

		mMerchantActivitiesContainer = (LinearLayout) findViewById(R.id.rl_merchant_activities_container);
		mMerchantActivitiesContainer.setOnClickListener(this);
		mTxtMerchantEventTitle =  (TextView) findViewById(R.id.txt_merchant_event_title);
		mMerchantEventsListContainer = (LinearLayout) findViewById(R.id.ll_mechant_events_container);
		mTxtViewMoreMerchantEvents = (TextView) findViewById(R.id.txt_merchant_event_view_more);
		mTxtViewMoreMerchantEvents.setOnClickListener(this);

		mSeparatorLineBetweenEventsAndExhibitions = (LinearLayout) findViewById(R.id.line_separator_between_activity_and_exhibitions);
		mGoodsExhibitionContainer = (LinearLayout) findViewById(R.id.rl_good_exhibition_container);
		mGoodsExhibitionTitleContainer = (RelativeLayout) findViewById(R.id.merchant_product_list_tilte_container);
		mGoodsExhibitionTitleContainer.setOnClickListener(this);
		mTxtMerchantProductListTitle = (TextView) findViewById(R.id.txt_merchant_product_list_tilte);
		mProductListView = (GridView) findViewById(R.id.product_list);

		mSeparatorLineBetweenExhibitionsAndStory = (LinearLayout) findViewById(R.id.line_separator_between_exhibition_and_story);
		mMerchantBrandStoryContainer = (RelativeLayout) findViewById(R.id.rl_merchant_brand_story_container);
		mTxtMerchantBrandStoryTitle = (TextView) findViewById(R.id.txt_merchant_brand_story_title);
		mTxtMerchantBrandStory = (TextView) findViewById(R.id.txt_merchant_brand_stroy);
		mMerchantBrandStoryContainer.setOnClickListener(this);
		
		btnFollowWebchatPublicNum=(Button) findViewById(R.id.follow_webchat_public_num);
		btnBrandOfficialWebsite=(Button) findViewById(R.id.brand_official_website);
		btnFollowWebchatPublicNum.setOnClickListener(this);
		btnBrandOfficialWebsite.setOnClickListener(this);
		// Runs with whatever mMerchantDetailedInfo holds now (null on a fresh screen), so sections
		// start hidden or show placeholders until the store-info callback calls
		// setPageControlsInfo again.
		setPageControlsInfo();
		LorletecApplication.getInstance().reportEvent("ShopDetailView");
	}

	private void displayMerchantTypeLogo() {
		// With no tags nothing is touched, so icons from an earlier load stay in place in that
		// case.
		if ((mMerchantDetailedInfo != null) && (mMerchantDetailedInfo.storeTags != null)
				&& (mMerchantDetailedInfo.storeTags.size() > 0)) {
			if (options == null) {
				options = DisplayOptions.getDefaultOptions();
			}
			ImageLoader imageLoader = ImageLoader.getInstance();
			int nTagsCount = mMerchantDetailedInfo.storeTags.size();
			// One 18dp square LayoutParams with a 3dp left margin is reused for every tag icon.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					CommonUtils.dpToPx(this, 18.0F), CommonUtils.dpToPx(this, 18.0F));
			params.setMargins(CommonUtils.dpToPx(this, 3.0F), 0, 0, 0);
			if(mMerchantCustomizedLogoContainer!=null) {
				// Cleared before adding so a reload does not duplicate the icons.
				mMerchantCustomizedLogoContainer.removeAllViews();
			}
			for (int i = 0; i < nTagsCount; i++) {
				Map mapValue = mMerchantDetailedInfo.storeTags.get(i);
				// Each tag is a map; only entries with a non-empty "thumb" string produce an icon,
				// the rest are skipped.
				if ((mapValue != null) && mapValue.containsKey("thumb")) {
					String strThumb = (String) mapValue.get("thumb");
					if (!TextUtils.isEmpty(strThumb)) {
						final ImageView imgLogo = new ImageView(this, null);
						imgLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
						// A failed load never reaches onLoadingComplete, so that icon stays GONE
						// and takes up no space in the row.
						imgLogo.setVisibility(View.GONE);
						// 图标加载完成后再显示
						imageLoader.displayImage(strThumb, imgLogo, options,
                                new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										imgLogo.setVisibility(View.VISIBLE);
									}
								});
						mMerchantCustomizedLogoContainer.addView(imgLogo, params);
					}
				}
			}
		}
	}

	private void setMerchantBaseInfo() {
		if (mMerchantDetailedInfo != null) {
			if (options == null) {
				options = DisplayOptions.getDefaultOptions();
			}
			// 商家名称
			if (TextUtils.isEmpty(mMerchantDetailedInfo.merchantName)) {
				// With an empty name the title bar keeps the name that came from the intent.
				mTxtMerchantName.setText("--");
			} else {
				mTxtMerchantName.setText(mMerchantDetailedInfo.merchantName);
				title.setText(mMerchantDetailedInfo.merchantName);
			}
			// 商家图标
			if (StringUtils.isNotEmpty(mMerchantDetailedInfo.merchantThumb)) {
				// When there is no thumb URL the logo view is left unchanged.
				ImageLoader.getInstance().displayImage(mMerchantDetailedInfo.merchantThumb , mTxtMerchantLogo, options);
			} 
			// 商家电话
			if (StringUtils.isNotEmpty(mMerchantDetailedInfo.phoneNum)) {
				// The phone row and its separator are shown or hidden together; the call click
				// reads the number back from this text view.
				mMerchantPhoneContainer.setVisibility(View.VISIBLE);
				mPhoneSerparatorLine.setVisibility(View.VISIBLE);
				mTxtMerchantPhone.setText(mMerchantDetailedInfo.phoneNum);
			} else {
				mMerchantPhoneContainer.setVisibility(View.GONE);
				mPhoneSerparatorLine.setVisibility(View.GONE);
			}

			// 商家地址
			if (StringUtils.isNotEmpty(mMerchantDetailedInfo.merchantAddress)) {
				mTxtMerchantAddress.setText(mMerchantDetailedInfo.merchantAddress);
			} else {
				mTxtMerchantAddress.setText("--");
			}

			// 是否收藏
			mImgFavoriteLogo.setVisibility(View.VISIBLE);
			// The icon mirrors isCollection here; MerchantCollectionAndThumbupResultHandler swaps
			// it later without a reload.
			if (mMerchantDetailedInfo.isCollection) {
				mImgFavoriteLogo.setImageResource(R.drawable.icon_favorite_clicked);
			} else {
				mImgFavoriteLogo.setImageResource(R.drawable.icon_favorite);
			}

			// 是否点赞
			mMerchantThumbUpCount.setVisibility(View.VISIBLE);
			mMerchantThumbUpCount.setText("" + mMerchantDetailedInfo.thumbUpCount);
			if (mMerchantDetailedInfo.isThumbup) {
				// setCompoundDrawables draws with the drawable's current bounds, so they are set
				// to the intrinsic size first; without that the icon would not appear.
				Drawable thumbUpDrawable = getResources().getDrawable(
						R.drawable.icon_thumbup_clicked);
				thumbUpDrawable.setBounds(0, 0, thumbUpDrawable.getIntrinsicWidth(),
						thumbUpDrawable.getIntrinsicHeight());
				mMerchantThumbUpCount.setCompoundDrawables(thumbUpDrawable, null, null,
						null);
			} else {
				Drawable thumbUpDrawable = getResources().getDrawable(R.drawable.icon_thumbup);
				thumbUpDrawable.setBounds(0, 0, thumbUpDrawable.getIntrinsicWidth(),
						thumbUpDrawable.getIntrinsicHeight());
				mMerchantThumbUpCount.setCompoundDrawables(thumbUpDrawable, null, null,
						null);
			}
		} else {
			mTxtMerchantName.setText("--");
			mMerchantPhoneContainer.setVisibility(View.GONE);
			mPhoneSerparatorLine.setVisibility(View.GONE);
			mTxtMerchantAddress.setText("--");
		}
		// Called in both branches; it returns without changes when details or tags are missing.
		displayMerchantTypeLogo();
	}

	private void setBuyDiscountCouponInfo() {
		// Shown unconditionally, whether or not details have loaded.
		mRlOrderPayContainer.setVisibility(View.VISIBLE);
		mSeparatorLineBetweenAddressAndCoupon.setVisibility(View.VISIBLE);
	}

	private void setMemberPrivilegeControlInfo() {
		if (mMerchantDetailedInfo != null) {
			// Cases, with coupon = a latest coupon exists, store = isMember flag, user =
			// isStoreMember: coupon+store+user gives arrow and click; coupon+store without user
			// gives the join button and no click; coupon without store gives plain text; no coupon
			// with store gives placeholder text and the join button only for non-members;
			// otherwise the block is hidden.
			StoreCouponEntity couponEntity = mMerchantDetailedInfo.getLatestCouponEntity();
			if (couponEntity != null) {
				memberPrivilegeContainer.setVisibility(View.VISIBLE);
				mSeparatorLineBetweenCouponAndPrivilege.setVisibility(View.VISIBLE);
				mTxtMemberPrivilegeInfomation.setText(couponEntity.couponTitle);
				if (mMerchantDetailedInfo.isMember) {
					if (isStoreMember) {
						mImgBtnIcRight.setVisibility(View.VISIBLE);
						// Re-attached here because other branches clear it, and this method runs
						// several times per visit: after the membership reply, after store info
						// and after a successful join.
						memberPrivilegeContainer.setOnClickListener(this);
						mImgBecomeMembers.setVisibility(View.GONE);
					} else {
						mImgBtnIcRight.setVisibility(View.GONE);
						mImgBecomeMembers.setVisibility(View.VISIBLE);
						memberPrivilegeContainer.setOnClickListener(null);
					}
				} else {
					mImgBtnIcRight.setVisibility(View.GONE);
					mImgBecomeMembers.setVisibility(View.GONE);
					memberPrivilegeContainer.setOnClickListener(null);
				}
			} else if(mMerchantDetailedInfo.isMember){
				memberPrivilegeContainer.setVisibility(View.VISIBLE);
				mSeparatorLineBetweenCouponAndPrivilege.setVisibility(View.VISIBLE);
				mTxtMemberPrivilegeInfomation.setText("暂无会员权益活动，敬请期待");
				// Clears any drawables on the text while the placeholder is shown.
				mTxtMemberPrivilegeInfomation.setCompoundDrawables(null, null, null, null);
				if (isStoreMember) {
					mImgBtnIcRight.setVisibility(View.GONE);
					mImgBecomeMembers.setVisibility(View.GONE);
					memberPrivilegeContainer.setOnClickListener(null);
				} else {
					mImgBtnIcRight.setVisibility(View.GONE);
					mImgBecomeMembers.setVisibility(View.VISIBLE);
					memberPrivilegeContainer.setOnClickListener(null);
				}
			}else {
				memberPrivilegeContainer.setVisibility(View.GONE);
				mSeparatorLineBetweenCouponAndPrivilege.setVisibility(View.GONE);
			}
		} else {
			memberPrivilegeContainer.setVisibility(View.GONE);
			mSeparatorLineBetweenCouponAndPrivilege.setVisibility(View.GONE);
		}
	}
	/**
	 * 切换显示商家是否更多活动
	 * @param bOperationMerchantEvents true：加载更多活动，否则执行移除活动操作
	 */
	private void switchMerchantActivityDisplay(boolean bOperationMerchantEvents) {
		// Example with 5 promotions: rows 0 and 1 are already shown and bAdd is true; the first
		// tap inflates rows 2, 3 and 4 into the cache and sets bAdd false; the next tap removes
		// those three and sets bAdd true; later taps re-add or remove the cached rows.
		if ((hHasMoreEvents == true) && (mMerchantDetailedInfo != null)) {
			int nEventsCount = 0;
			if (mMerchantDetailedInfo.promotionList != null) {
				nEventsCount = mMerchantDetailedInfo.promotionList.size();
			}
			if (nEventsCount > 2) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// 如果是第一次添加更多活动
				if (moreMerchantEventView.size() <= 0) {
					// A first call with false does nothing, since there are no cached rows to
					// remove.
					if (bOperationMerchantEvents == true) {
						if (options == null) {
							options = DisplayOptions.getDefaultOptions();
						}
						LayoutInflater inflater = LayoutInflater.from(this);

						for (int i = 2; i < nEventsCount; i++) {
							MerchantPromotionItem promotionItem = mMerchantDetailedInfo.promotionList
									.get(i);
							View promotionItemView = inflater.inflate(
									R.layout.view_merchant_activity_item, null);
							ImageView imgPromotionLogo = (ImageView) promotionItemView
									.findViewById(R.id.img_merchant_event_logo);
							TextView txtPromotionTitle = (TextView) promotionItemView
									.findViewById(R.id.txt_merchant_event_title);
							TextView txtPromotionTime = (TextView) promotionItemView
									.findViewById(R.id.txt_merchant_start_or_end_time);

							ImageLoader.getInstance().displayImage(promotionItem.promotionImg , imgPromotionLogo, options);
							txtPromotionTitle.setText(promotionItem.promotionTitle);
							txtPromotionTime.setText(TimeUtils.formatTimestamp(
									promotionItem.promotionStartTime, 1)
									+ "~"
									+ TimeUtils.formatTimestamp(promotionItem.promotionEndTime,
											1));
							// The tag lets the check at the end of onClick open this promotion's
							// detail page.
							promotionItemView.setTag(promotionItem);
							promotionItemView.setOnClickListener(this);
							moreMerchantEventView.add(promotionItemView);
							mMerchantEventsListContainer.addView(promotionItemView, params);
						}
						mTxtViewMoreMerchantEvents.setText("收回 ∧");
						bAdd = false;
					}
				} else { // 不是第一次添加活动
					if (bOperationMerchantEvents == true) {
						for (View promotionItemView : moreMerchantEventView) {
							mMerchantEventsListContainer.addView(promotionItemView, params);
						}
						mTxtViewMoreMerchantEvents.setText("收回 ∧");
						bAdd = false;
					} else {
						for (View promotionItemView : moreMerchantEventView) {
							mMerchantEventsListContainer.removeView(promotionItemView);
						}
						mTxtViewMoreMerchantEvents.setText("查看更多活动 ∨");
						bAdd = true;
					}
				}
			}
		}
	}

	private void setMerchantActivitiesControlsInfo() {
		// A reload (after logging in) fills the rows again, so the earlier ones go first.
		mMerchantEventsListContainer.removeAllViews();
		moreMerchantEventView.clear();
		if (mMerchantDetailedInfo != null) {
			int nEventsCount = 0;
			if (mMerchantDetailedInfo.promotionList != null) {
				nEventsCount = mMerchantDetailedInfo.promotionList.size();
			}
			// The title count uses the full list size before it is capped below, e.g. 5 promotions
			// show 5 in the title but only two rows.
			if (nEventsCount > 0) {
				// 设置商家优惠活动节点标题
				mTxtMerchantEventTitle.setText(Html.fromHtml(getString(R.string.merchant_main_page_events_count_info) 
						+ "(<font color='#fb6300'>" +  String.valueOf(nEventsCount) + "</font>)"));
				
				if (options == null) {
					options = DisplayOptions.getDefaultOptions();
				}
				LayoutInflater inflater = LayoutInflater.from(this);

				// 显示商家优惠活动区域容器
				mSeparatorLineBetweenPrivilegeAndEvents.setVisibility(View.VISIBLE);
				mMerchantActivitiesContainer.setVisibility(View.VISIBLE);
				mMerchantEventsListContainer.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Lists longer than two show only the first two rows; hHasMoreEvents and bAdd =
				// true arm the view-more link so its first tap expands.
				if (nEventsCount > 2) {
					mTxtViewMoreMerchantEvents.setVisibility(View.VISIBLE);
					hHasMoreEvents = true;
					nEventsCount = 2;
					bAdd = true;
				} else {
					mTxtViewMoreMerchantEvents.setVisibility(View.GONE);
				}
				for (int i = 0; i < nEventsCount; i++) {
					MerchantPromotionItem promotionItem = mMerchantDetailedInfo.promotionList
							.get(i);
					View promotionItemView = inflater.inflate(
							R.layout.view_merchant_activity_item, null);
					ImageView imgPromotionLogo = (ImageView) promotionItemView
							.findViewById(R.id.img_merchant_event_logo);
					TextView txtPromotionTitle = (TextView) promotionItemView
							.findViewById(R.id.txt_merchant_event_title);
					TextView txtPromotionTime = (TextView) promotionItemView
							.findViewById(R.id.txt_merchant_start_or_end_time);

					ImageLoader.getInstance().displayImage(promotionItem.promotionImg , imgPromotionLogo,
							options);
					txtPromotionTitle.setText(promotionItem.promotionTitle);
					txtPromotionTime.setText(TimeUtils.formatTimestamp(
							promotionItem.promotionStartTime, 1)
							+ "~"
							+ TimeUtils.formatTimestamp(promotionItem.promotionEndTime,
									1));
					promotionItemView.setTag(promotionItem);
					promotionItemView.setOnClickListener(this);
					mMerchantEventsListContainer.addView(promotionItemView, params);
				}
			} else {
				// 不需要显示商家优惠活动
				mSeparatorLineBetweenPrivilegeAndEvents.setVisibility(View.GONE);
				mMerchantActivitiesContainer.setVisibility(View.GONE);
			}
		} else {
			// 不需要显示商家优惠活动
			mSeparatorLineBetweenPrivilegeAndEvents.setVisibility(View.GONE);
			mMerchantActivitiesContainer.setVisibility(View.GONE);
		}
	}

	private void setMerchantGoodsExhibitionControlsInfo() {
		if (mMerchantDetailedInfo != null) {
			int nProductsCount = 0;
			if (mMerchantDetailedInfo.productList != null) {
				nProductsCount = mMerchantDetailedInfo.productList.size();
			}
			if (nProductsCount > 0) {
				// 显示商家展品数量
				mTxtMerchantProductListTitle.setText(Html.fromHtml(getString(R.string.merchant_main_page_goods_exhibition_info)
						+ "(<font color='#fb6300'>" + String.valueOf(nProductsCount) + "</font>)"));
				
				// 最多显示前四个商品
				mSeparatorLineBetweenEventsAndExhibitions.setVisibility(View.VISIBLE);
				mGoodsExhibitionContainer.setVisibility(View.VISIBLE);
				// Copies at most four products: the loop breaks once the list holds four, e.g. 6
				// products give an adapter of 4 while the title still shows 6.
				List productList = new ArrayList();
				for (int i = 0; i < nProductsCount; i++) {
					productList.add(mMerchantDetailedInfo.productList.get(i));
					if(productList.size()>3)
					{
						break;
					}
				}
				mProductListView.setAdapter(new MerchantProductAdapter(this, productList,
						R.layout.grdview_item_img_and_text, false));
				// Any grid item opens the exhibition screen with the full productList, not just
				// the tapped item; the cast requires the list's runtime class to implement
				// Serializable or it throws ClassCastException.
				mProductListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						Intent intent = new Intent();
						intent.setClass(MerchantDetailActivity.this,
								GoodsExhibitionMainActivity.class);
						intent.putExtra("extra_merchant_goods_items",
								(Serializable) mMerchantDetailedInfo.productList);
						startActivity(intent);
					}
				});
			} else {
				mSeparatorLineBetweenEventsAndExhibitions.setVisibility(View.GONE);
				mGoodsExhibitionContainer.setVisibility(View.GONE);
			}

		} else {
			mSeparatorLineBetweenEventsAndExhibitions.setVisibility(View.GONE);
			mGoodsExhibitionContainer.setVisibility(View.GONE);
		}
	}

	private void setMerchantBrandStory() {
		if (mMerchantDetailedInfo != null) {
			// Shown only when the story object exists and its content is non-empty; a story with
			// an empty body stays hidden.
			if (mMerchantDetailedInfo.brandStory != null
					&& !StringUtils.isEmpty(mMerchantDetailedInfo.brandStory.storyContent)) {
				mSeparatorLineBetweenExhibitionsAndStory.setVisibility(View.VISIBLE);
				mMerchantBrandStoryContainer.setVisibility(View.VISIBLE);
				mTxtMerchantBrandStory.setText(mMerchantDetailedInfo.brandStory.storyContent);
			} else {
				mSeparatorLineBetweenExhibitionsAndStory.setVisibility(View.GONE);
				mMerchantBrandStoryContainer.setVisibility(View.GONE);
			}
		} else {
			mSeparatorLineBetweenExhibitionsAndStory.setVisibility(View.GONE);
			mMerchantBrandStoryContainer.setVisibility(View.GONE);
		}
	}
	
	private void setOtherMerchantInfo() {
		if (mMerchantDetailedInfo != null) {
			// The website button appears only with a URL; its label is the page title or a fixed
			// default, while the click handler falls back to the merchant name for the web page
			// title.
			if(StringUtils.isNotEmpty(mMerchantDetailedInfo.merchantHomePageUrl)) {
				btnBrandOfficialWebsite.setVisibility(View.VISIBLE);
				if(StringUtils.isNotEmpty(mMerchantDetailedInfo.merchantHomePageTitle)) {
					btnBrandOfficialWebsite.setText(mMerchantDetailedInfo.merchantHomePageTitle);
				} else {
					btnBrandOfficialWebsite.setText("品牌官网");
				}
			} else {
				btnBrandOfficialWebsite.setVisibility(View.GONE);
			}
			
			// Visible only with a non-empty public-account id, so the copy click has a value to
			// put on the clipboard.
			if(StringUtils.isNotEmpty(mMerchantDetailedInfo.merchantWebchatPublicNum)) {
				btnFollowWebchatPublicNum.setVisibility(View.VISIBLE);
			} else {
				btnFollowWebchatPublicNum.setVisibility(View.GONE);
			}
		} else {
			btnFollowWebchatPublicNum.setVisibility(View.GONE);
			btnBrandOfficialWebsite.setVisibility(View.GONE);
		}
	}

	private void setPageControlsInfo() {
		// Sections are filled top to bottom; each setter owns its block and the separator line
		// above it, so hiding a section also hides its divider.
		setMerchantBaseInfo();
		setBuyDiscountCouponInfo();
		setMemberPrivilegeControlInfo();
		setMerchantActivitiesControlsInfo();
		setMerchantGoodsExhibitionControlsInfo();
		setMerchantBrandStory();
		setOtherMerchantInfo();
	}

	@Override
	protected void loadData() {
		Logger.log(TAG, "加载数据");

		long nMerchantId = 0;

		try {
			// A null, empty or non-numeric id throws NumberFormatException and leaves 0, which
			// skips the membership request.
			nMerchantId = Long.parseLong(mWifiItem.merchantId);
		} catch (NumberFormatException e) {

		}
		Logger.log("merchantId", "目前的merchantid是:" + nMerchantId);

		// 如果用户登录，正确的商家id
		if (UserPrefs.isLoggedIn(this) && (nMerchantId > 0) && (nMerchantId < 100000000)) {
			// Example: id "1024" with a logged-in user shows the dialog and requests membership
			// first, and its callback then fetches store info without a second dialog; id "0" or
			// any id of 100000000 or more goes straight to getStoreDetailedInfo(true).
			super.showProgressDialog("", "正在加载数据，请等待...");
		    Logger.log(TAG, "mWifiItem.merchantId="+mWifiItem.merchantId);
			ApiClient.requestIsMember(mWifiItem.merchantId, JSONObject.class, new GetStoreInfoDetail(
					GetStoreInfoDetail.TYPE_HTTP_USER_IS_STORE_MEMBER));
		} else {
			// 去加载商家的详情数据
			getStoreDetailedInfo(true);
		}
	}

	/**
	 * 获取商户详细信息数据<br>
	 * 
	 * @param bShowLoading
	 *            如果为true，则显示等待框，否则不执行显示操作
	 */
	final void getStoreDetailedInfo(final boolean bShowLoading) {
		// false is passed only from the membership callback, where the dialog shown by loadData is
		// still up.
		if (bShowLoading) {
			super.showProgressDialog("", "正在加载数据，请等待...");
		}

		// 去加载商家的详情数据
		ApiClient.requestStoreInfo(mWifiItem.merchantId, MerchantDetailedInfoItem.class,
				new GetStoreInfoDetail(GetStoreInfoDetail.TYPE_HTTP_GET_STORE_INFO));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reloading re-runs the membership check and rebuilds every section with the logged-in
		// user's data; the favorite and thumb-up clicks start the register screen for result,
		// which is what leads back here.
		if ((resultCode == 601) && UserPrefs.isLoggedIn(this)) {
			Logger.log(TAG, "用户已经登录，重新加载数据");
			loadData();
		}
	}

	/**
	 * 成为会员<br>
	 */
	private void becomeStoreMember() {
	    Logger.log(TAG, "请求成为会员");
		// Does nothing until details with a non-empty id have loaded.
		if ((mMerchantDetailedInfo != null) && StringUtils.isNotEmpty(mMerchantDetailedInfo.id)) {
		    super.showProgressDialog("友情提示", "正在提交数据，请等待...");
		    ApiClient.applyMember(mMerchantDetailedInfo.id, String.class, new BecomeStoreMemberHandler());
		}
	}
	
	private class BecomeStoreMemberHandler extends BaseCallback {
        @Override
        public void onSuccess(Object content, int page) {
            dismissProgressDialog();
            super.onSuccess(content, page);
            // These defaults make a missing or unparsable reply count as failure with a generic
            // message.
            int errCode = -1;
            String errMsg = "添加失败，请稍后再试...";
            if (content != null && content instanceof String ) {
                try { 
                    JSONObject jsonObj = new JSONObject((String)content);
                    if (jsonObj.has("errCode")) {
                        errCode = jsonObj.getInt("errCode");
                    }
                    if (jsonObj.has("errMsg")) {
                        errMsg = jsonObj.getString("errMsg");
                    }
                } catch (Exception ex) {
                }
            }
            ToastUtil.showToastText(MerchantDetailActivity.this, errMsg);
            // Example: {"errCode":0,"errMsg":"ok"} shows "ok", then the success text, marks the
            // user a member and redraws the privilege block so the join button is hidden.
            if (0 == errCode) {
                Logger.log(TAG, "添加成功");
                ToastUtil.showToastText(MerchantDetailActivity.this, "添加成功");
                isStoreMember = true;
                setMemberPrivilegeControlInfo();
            } else {
                ToastUtil.showToastText(MerchantDetailActivity.this, errMsg);
            }
        }
        
        @Override
        public void onFailed(String error, int errorCode) {
            dismissProgressDialog();
            super.onFailed(error, errorCode);
        }
	}

	class GetStoreInfoDetail extends BaseCallback {
		public static final int TYPE_HTTP_USER_IS_STORE_MEMBER = 0;
		public static final int TYPE_HTTP_GET_STORE_INFO = 1;

		/**
		 * Selects which of the two requests this instance handles; loadData and
		 * getStoreDetailedInfo each create a new instance per request.
		 */
		private int mHttpType = TYPE_HTTP_USER_IS_STORE_MEMBER;

		public GetStoreInfoDetail(int type) {
			mHttpType = type;
		}

		@Override
		public void onSuccess(Object content, int page) {
			if (mHttpType == TYPE_HTTP_USER_IS_STORE_MEMBER) {
				// If the membership reply is null or not a JSONObject, control falls through to
				// the dismiss at the end and no store-info request follows.
				if (content != null && content instanceof JSONObject) {
					JSONObject jsonObject = (JSONObject) content;
					// A reply without is_member leaves isStoreMember unchanged; a value that
					// cannot be read as a boolean throws JSONException, which is ignored.
					if (jsonObject.has("is_member")) {
						try {
							isStoreMember = jsonObject.getBoolean("is_member");
							setMemberPrivilegeControlInfo();
						} catch (JSONException e) {
						}
					}
					// Store info is fetched next, posted through the handler rather than requested
					// inside this callback; the return skips dismissProgressDialog so the dialog
					// from loadData stays until store info arrives.
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							getStoreDetailedInfo(false);
						}
					});
					return;
				}
			} else {
				if (content != null) {
					if (content instanceof MerchantDetailedInfoItem) {
					    Logger.log(TAG, "merchantName="+((MerchantDetailedInfoItem)content).merchantName);
						mMerchantDetailedInfo = (MerchantDetailedInfoItem) content;
				        Logger.log("store","mMerchantDetailedInfo.isCollection="+mMerchantDetailedInfo.isCollection);
				        Logger.log("store","mMerchantDetailedInfo.isThumbup="+mMerchantDetailedInfo.isThumbup);
				        Logger.log("store","mMerchantDetailedInfo.thumbUpCount="+mMerchantDetailedInfo.thumbUpCount);
				        if(mMerchantDetailedInfo.promotionList!=null){
				        	Logger.log("promotionList", "promotionList = " + mMerchantDetailedInfo.promotionList.toString());
				        }else{
				        	Logger.log(TAG,"storetags = null");
				        }
				        // Statuses are captured only for a logged-in user; otherwise both keep
				        // their earlier values and finalizeBeforeDestroy sees no change.
				        if (UserPrefs.isLoggedIn(LorletecApplication.getInstance())) {
				        	if (mMerchantDetailedInfo.isCollection) {
				        		originalCollectionStatus=1;
								newCollectionStatus=1;
							} else {
								originalCollectionStatus=0;
								newCollectionStatus=0;
							}
						}
				        // Rebuilds every section, including the promotion rows, from the new
				        // object.
				        setPageControlsInfo();
					}
				}
			}
			dismissProgressDialog();
		}

		@Override
		public void onFailed(String error, int errorCode) {
			super.onFailed(error, errorCode);
			dismissProgressDialog();
		}
	};

	private class MerchantCollectionAndThumbupResultHandler extends BaseCallback {
		public static final int TYPE_REQUEST_ADD_COLLECTON = 1;
		public static final int TYPE_REQUEST_REMOVE_COLLECTON = 2;
		public static final int TYPE_REQUEST_ADD_THUMBUP = 3;
		public static final int TYPE_REQUEST_REMOVE_THUMBUP = 4;

		private int nRequestType = TYPE_REQUEST_ADD_COLLECTON;

		public MerchantCollectionAndThumbupResultHandler(int nType) {
			nRequestType = nType;
		}

		/**
		 * Only delegates; the single-object overload below does the work for these requests.
		 */
		@Override
		public void onSuccess(List<Object> list, int page, int totalCount) {
			super.onSuccess(list, page, totalCount);
		}

		@Override
		public void onSuccess(Object content, int page) {
			// Runs only after the server replies, so the icons and the cached detail object change
			// then, not at the tap. Any non-null reply counts as success and its content is only
			// logged.
			if (content != null) {
				switch (nRequestType) {
				case TYPE_REQUEST_ADD_COLLECTON:
					Logger.log(TAG, "收藏商户得到的数据是:" + content.toString());
					mImgFavoriteLogo.setImageResource(R.drawable.icon_favorite_clicked);
					mMerchantDetailedInfo.isCollection = true;
					// This is the value finalizeBeforeDestroy compares against the original
					// status.
					newCollectionStatus=1;
					break;
				case TYPE_REQUEST_REMOVE_COLLECTON:
					Logger.log(TAG, "取消收藏商户得到的数据是:" + content.toString());
					mImgFavoriteLogo.setImageResource(R.drawable.icon_favorite);
					mMerchantDetailedInfo.isCollection = false;
					newCollectionStatus=0;
					break;
				case TYPE_REQUEST_ADD_THUMBUP:
					Logger.log(TAG, "点赞商户得到的数据是:" + content.toString());
					Drawable thumbUpDrawable = getResources().getDrawable(
							R.drawable.icon_thumbup_clicked);
					thumbUpDrawable.setBounds(0, 0, thumbUpDrawable.getIntrinsicWidth(),
							thumbUpDrawable.getIntrinsicHeight());
					mMerchantThumbUpCount.setCompoundDrawables(thumbUpDrawable, null, null, null);
					mMerchantDetailedInfo.isThumbup = true;

					// The count is adjusted locally, e.g. 10 becomes 11, rather than re-read from
					// the server; the remove case does the reverse.
					mMerchantDetailedInfo.thumbUpCount = mMerchantDetailedInfo.thumbUpCount + 1;
					mMerchantThumbUpCount.setText("" + mMerchantDetailedInfo.thumbUpCount);
					break;
				case TYPE_REQUEST_REMOVE_THUMBUP:
					Logger.log(TAG, "取消点赞商户得到的数据是:" + content.toString());
					mMerchantDetailedInfo.thumbUpCount = mMerchantDetailedInfo.thumbUpCount - 1;
					mMerchantThumbUpCount.setText("" + mMerchantDetailedInfo.thumbUpCount);

					Drawable thumbUpDrawable2 = getResources().getDrawable(
							R.drawable.icon_thumbup);
					thumbUpDrawable2.setBounds(0, 0, thumbUpDrawable2.getIntrinsicWidth(),
							thumbUpDrawable2.getIntrinsicHeight());
					mMerchantThumbUpCount.setCompoundDrawables(thumbUpDrawable2, null, null, null);
					mMerchantDetailedInfo.isThumbup = false;
					break;
				default:
					Logger.log(TAG, "其他情况下得到的数据是:" + content.toString());
					break;
				}
			} else {
				Logger.log(TAG, "没有得到任何的数据");
			}
		}

		@Override
		public void onFailed(String error, int errorCode) {
			// Failures only log, so the icons and the count keep their previous state.
			super.onFailed(error, errorCode);
			Logger.log(TAG, "错误码是:" + errorCode + ",错误信息是:" + error);
		}
	}

	/**
	 * One listener serves every clickable view: the switch acts by view id, then the tag check at
	 * the end opens promotion detail. The annotation covers ClipData and
	 * android.content.ClipboardManager, which need API 11.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 摸一下点赞按钮
		case R.id.txt_thumbup_logo_and_count:
			// Without login the register screen opens for result and the method returns, skipping
			// the promotion tag check; onActivityResult reloads once the user is logged in.
			if (UserPrefs.isLoggedIn(this)) {
				if (mMerchantDetailedInfo == null) {
					break;
				}
				if (mMerchantDetailedInfo.isThumbup) {
					// The state codes 1 to 4 passed to updateStoreLike match the handler request
					// types: add or remove collection, then add or remove thumb-up.
					ApiClient.updateStoreLike(mMerchantDetailedInfo.id,
							4, String.class,
							new MerchantCollectionAndThumbupResultHandler(
									MerchantCollectionAndThumbupResultHandler.TYPE_REQUEST_REMOVE_THUMBUP));
				} else {
					ApiClient.updateStoreLike(mMerchantDetailedInfo.id,
							3, String.class,
							new MerchantCollectionAndThumbupResultHandler(
									MerchantCollectionAndThumbupResultHandler.TYPE_REQUEST_ADD_THUMBUP));
				}
			} else {
				ActivityNavigator.openRegisterForResult(this, false);
				return;
			}
			break;

		// 摸一下收藏按钮
		case R.id.img_favorite_logo:
			if (UserPrefs.isLoggedIn(this)) {
				if (mMerchantDetailedInfo == null) {
					break;
				}
				if (mMerchantDetailedInfo.isCollection) {
					ApiClient
							.updateStoreLike(
									mMerchantDetailedInfo.id,
									2,
									String.class,
									new MerchantCollectionAndThumbupResultHandler(
											MerchantCollectionAndThumbupResultHandler.TYPE_REQUEST_REMOVE_COLLECTON));
				} else {
					ApiClient
							.updateStoreLike(
									mMerchantDetailedInfo.id,
									1,
									String.class,
									new MerchantCollectionAndThumbupResultHandler(
											MerchantCollectionAndThumbupResultHandler.TYPE_REQUEST_ADD_COLLECTON));
				}
			} else {
				ActivityNavigator.openRegisterForResult(this, false);
				return;
			}
			break;

		// 点击拨打电话
		case R.id.rl_merchant_phone_container:
			if (true) {
				Logger.log("action", "call phone :" + mTxtMerchantPhone.getText().toString());
				// The number is read from the displayed text set in setMerchantBaseInfo;
				// ACTION_CALL dials directly and needs the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + mTxtMerchantPhone.getText().toString()));
				startActivity(intent);
			}
			break;

		// 点击跳转到商家位置界面
		case R.id.rl_merchant_address_container:
			Logger.log("action", "go to map page:");
			if (mMerchantDetailedInfo != null) {
				// Builds a WifiItem for the map screen; hasPromotion becomes true when there is
				// any coupon entity or, failing that, any promotion.
				WifiItem wifiInfo = new WifiItem();
				wifiInfo.merchantName = mMerchantDetailedInfo.merchantName;
				wifiInfo.merchantAddress = mMerchantDetailedInfo.merchantAddress;
				wifiInfo.longtitude = mMerchantDetailedInfo.longitude;
				wifiInfo.latitude = mMerchantDetailedInfo.latitude;
				wifiInfo.hasPromotion = false;
				if (mMerchantDetailedInfo.counponEntity != null
						&& mMerchantDetailedInfo.counponEntity.size() > 0) {
					wifiInfo.hasPromotion = true;
				}
				if (wifiInfo.hasPromotion == false) {
					if (mMerchantDetailedInfo.promotionList != null
							&& mMerchantDetailedInfo.promotionList.size() > 0) {
						wifiInfo.hasPromotion = true;
					}
				}
				wifiInfo.merchantId = mMerchantDetailedInfo.id;

				Intent intent = new Intent();
				intent.putExtra("extra_merchant_wifi_item_detailed_info",
						(Serializable) wifiInfo);
				// Tags go over as a JSON string, which stays null when there are none or
				// serialization throws.
				String storeTags = null;
				if (mMerchantDetailedInfo.storeTags != null) {
					try {
						storeTags = JSON.toJSONString(mMerchantDetailedInfo.storeTags);
					} catch (Exception e) {
					}
				}
				intent.putExtra("extra_merchant_customized_icon_info",
						storeTags);
				intent.setClass(this, MerchantLocationActivity.class);
				startActivity(intent);
			}
			break;

		// 点击跳转到商家优惠券结算界面
		case R.id.btn_order_pay:
			if (true) {
				if (UserPrefs.isLoggedIn(this)) {
					// Uses the name and id from the intent's WifiItem, so paying works before
					// details have loaded.
					ActivityNavigator.openStorePay(this, mWifiItem.merchantName, mWifiItem.merchantId);
				} else {
					ActivityNavigator.openRegister(this, false);
					return;
				}
			}
			break;

		// 点击会员特权
		case R.id.ll_member_privilege_container:
			if (true) {
				if (mMerchantDetailedInfo != null) {
					MemberJoinedStoreEntity itemInfo = new MemberJoinedStoreEntity();
					itemInfo.merchantId = mMerchantDetailedInfo.id;
					itemInfo.merchantName = mMerchantDetailedInfo.merchantName;
					itemInfo.merchantAddress = mMerchantDetailedInfo.merchantAddress;
					itemInfo.merchantThumb = mMerchantDetailedInfo.merchantThumb;

					UserPrefs.isLoggedIn(this);
					// Status mapping: user and store member give 0, user only gives 1, store flag
					// only gives 2, neither gives 3; useMember is true whenever the store's
					// isMember flag is set.
					if (isStoreMember) {
						if (mMerchantDetailedInfo.isMember) {
							itemInfo.useMember = true;
							itemInfo.status = 0;
						} else {
							itemInfo.status = 1;
						}
					} else {
						if (mMerchantDetailedInfo.isMember) {
							itemInfo.useMember = true;
							itemInfo.status = 2;
						} else {
							itemInfo.status = 3;
						}
					}
					ActivityNavigator.openStorePrivilege(this, itemInfo);
				}
			}
			break;
			
			//点击成为会员按钮
		case R.id.txt_become_members:
		    Logger.log(TAG,"点击成为会员按钮");
			if (true) {
				if (UserPrefs.isLoggedIn(this)) {
					becomeStoreMember();
				} else {
					ActivityNavigator.openRegister(this, false);
					return;
				}
			}
			break;
		// 点击优惠活动
		case R.id.rl_merchant_activities_container:
			if (true) {
				// This container is hidden while details are null or have no promotions, so
				// mMerchantDetailedInfo is set by the time it can be tapped; the same holds for
				// the product title, brand story and link buttons below.
				ActivityNavigator.openMerchantActivities(this, mMerchantDetailedInfo.promotionList,
						mMerchantDetailedInfo.merchantName);
			}
			break;
		//点击加载更多活动
		case R.id.txt_merchant_event_view_more:
		    Logger.log(TAG, "点击加载更多");
			// bAdd flips on each effective toggle inside switchMerchantActivityDisplay, so taps
			// alternate between expand and collapse.
			switchMerchantActivityDisplay(bAdd);
			break;
		case R.id.merchant_product_list_tilte_container:
			if (true) {
				Intent intent = new Intent();
				intent.setClass(this, GoodsExhibitionMainActivity.class);
				intent.putExtra("extra_merchant_goods_items",
						(Serializable) mMerchantDetailedInfo.productList);
				startActivity(intent);
			}
			break;
		case R.id.rl_merchant_brand_story_container:
			if (true) {
				ActivityNavigator.openBrandStory(this, mMerchantDetailedInfo.brandStory,
						mMerchantDetailedInfo.merchantName);
			}
			break;
		case R.id.follow_webchat_public_num:
			if (true) {
				if(clipboard== null){
					clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
				}
				// Copies the public-account id to the clipboard, then shows the reusable
				// confirmation dialog only if it is not already showing.
				ClipData clipData = ClipData.newPlainText("webchat", mMerchantDetailedInfo.merchantWebchatPublicNum);
				clipboard.setPrimaryClip(clipData);
				if(dialog== null){
					dialog = new LorletecDialog(this);
					dialog.setMessageText("已成功复制微信公众号\n请打开微信关注商家");
					dialog.setLeftButton("我知道了", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
				if(!dialog.isShowing()){
					dialog.show();
				}
			}
			break;
		case R.id.brand_official_website:
			if(true) {
				String title = mMerchantDetailedInfo.merchantHomePageTitle;
				if(TextUtils.isEmpty(title)) {
					title = mMerchantDetailedInfo.merchantName;
				}
				ActivityNavigator.openWebUrl(this, mMerchantDetailedInfo.merchantHomePageUrl, title);
			}
			break;
		// 右上角分享操作
		case R.id.title_bar_right_layout:
			Logger.log(TAG, "点击了分享操作");
			if (UserPrefs.isLoggedIn(this)) {
				if (mMerchantDetailedInfo == null) {
					break;
				}
				ShareItem shareItem = new ShareItem();
				// A fixed share id literal is sent with every merchant share.
				shareItem.shareId = "12";
				shareItem.shareTitle = mMerchantDetailedInfo.merchantName;
				shareItem.shareContent = mMerchantDetailedInfo.merchantIntro;
				shareItem.shareImgUrl = mMerchantDetailedInfo.merchantThumb;
				// Example: with merchant id 88 the jump URL is apiBaseUrl followed by
				// /app_view/home.html?id=88&isapp=1.
				shareItem.shareJumpUrl = ApiUrls.apiBaseUrl + "/app_view/home.html" + "?" + "id="
						+ mMerchantDetailedInfo.id + "&isapp=1";
				// The dialog is created once and later handed the fresh item, so data from a
				// reload is what gets shared.
				if(shareDlg==null) {
					shareDlg = new MerchantShareFriendsDialog(MerchantDetailActivity.this, shareItem);
				} else {
					shareDlg.setShareItem(shareItem);
				}
				if(!shareDlg.isShowing()) {
					shareDlg.show();
				}
				
			} else {
				// Unlike the favorite and thumb-up cases, this opens register without a result and
				// does not return early.
				ActivityNavigator.openRegister(this, false);
			}

			break;

		default:
			break;
		}

		// 点击优惠活动条目，跳转到活动详情
		Object objTag = v.getTag();
		// Runs after the switch for every click that did not return early; only promotion rows
		// carry a MerchantPromotionItem tag, set when those rows are built.
		if ((objTag != null) && (objTag instanceof MerchantPromotionItem)) {
			ActivityNavigator.openMerchantActivityDetail(this, (MerchantPromotionItem) objTag,
					mMerchantDetailedInfo.merchantName, null, null);
		}
	}
}
