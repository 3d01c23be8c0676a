/*
 * Static helpers that build explicit Intents and start the app's screens, so callers don't have to
 * repeat extra keys and launch flags. Most helpers set the target class, attach the string-keyed
 * extras that the target screen reads back, and start it from the given Context, Activity or
 * Fragment. The for-result helpers pass the public request-code constants, so a caller's
 * onActivityResult must compare against those same values. The web-view helpers all go through
 * openWebView with a WebViewParametersConfig that carries the URL and the bottom-bar switches.
 */
package com.soldador.iwifi.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;

import com.soldador.iwifi.R;
import com.soldador.iwifi.activity.AboutActivity;
import com.soldador.iwifi.activity.LorletecWebViewActivity;
import com.soldador.iwifi.activity.LorletecWebViewActivity.WebViewParametersConfig;
import com.soldador.iwifi.activity.AgreementActivity;
import com.soldador.iwifi.activity.CaptureActivity;
import com.soldador.iwifi.activity.FeedbackActivity;
import com.soldador.iwifi.activity.HelpActivity;
import com.soldador.iwifi.activity.LoginActivity;
import com.soldador.iwifi.activity.MainActivity;
import com.soldador.iwifi.activity.MessageActivity;
import com.soldador.iwifi.activity.MessageMerchantActivity;
import com.soldador.iwifi.activity.NetRecordActivity;
import com.soldador.iwifi.activity.NoticeActivity;
import com.soldador.iwifi.activity.RegisterActivity;
import com.soldador.iwifi.activity.ScanHelpActivity;
import com.soldador.iwifi.activity.SettingActivity;
import com.soldador.iwifi.activity.UserFavoriteActivity;
import com.soldador.iwifi.activity.merchant.MemberJoinedMerchantActivity;
import com.soldador.iwifi.activity.merchant.MemberOrderDetailActivity;
import com.soldador.iwifi.activity.merchant.MemberOrderListActivity;
import com.soldador.iwifi.activity.merchant.MerchantActivityDetailActivity;
import com.soldador.iwifi.activity.merchant.MerchantActivityListActivity;
import com.soldador.iwifi.activity.merchant.MerchantBrandStoryActivity;
import com.soldador.iwifi.activity.merchant.MerchantDetailActivity;
import com.soldador.iwifi.activity.merchant.MerchantGoodImageActivity;
import com.soldador.iwifi.activity.merchant.MerchantListActivity;
import com.soldador.iwifi.activity.merchant.StoreMemberCouponDetailActivity;
import com.soldador.iwifi.activity.merchant.StoreMemberPrivilegeActivity;
import com.soldador.iwifi.activity.merchant.StoreOrderCouponListActivity;
import com.soldador.iwifi.activity.merchant.StoreOrderPayActivity;
import com.soldador.iwifi.controls.view.BottomBarView;
import com.soldador.iwifi.data.ApiUrls;
import com.soldador.iwifi.entity.CityInfoEntity;
import com.soldador.iwifi.entity.MemberJoinedStoreEntity;
import com.soldador.iwifi.entity.MerchantBrandStoryItem;
import com.soldador.iwifi.entity.MerchantOrderEntity;
import com.soldador.iwifi.entity.MerchantProductItem;
import com.soldador.iwifi.entity.MerchantPromotionItem;
import com.soldador.iwifi.entity.StoreCouponEntity;
import com.soldador.iwifi.entity.SystemMsgDisplayItem;
import com.soldador.iwifi.entity.WifiItem;
import com.soldador.iwifi.fragment.WifiFragment;

import java.io.Serializable;
import java.util.List;

public class ActivityNavigator {
	
	/**
	 * Request code used by openRegisterForResult; the calling activity's onActivityResult matches
	 * on it to pick out the register screen's result.
	 */
	public static final int REQUEST_REGISTER = 600;
	public static final int REQUEST_CODE_601 = 601;
	/**
	 * Shared by openMerchantDetailForResult and openMerchantDetailFromFragment, so the same code
	 * identifies a merchant-detail result whether an activity or a fragment launched it.
	 */
	public static final int REQUEST_MERCHANT_DETAIL = 602;
	public static final int REQUEST_CODE_603 = 603;

	/** 协议 */
	public static void openAgreement(Context context) {
		// Plain explicit Intent with no flags. Starting an activity from a non-Activity Context
		// without FLAG_ACTIVITY_NEW_TASK fails, so callers of these Context-typed helpers are
		// expected to pass an Activity, unlike openRegister, which handles that case itself.
		Intent intent = new Intent();
		intent.setClass(context, AgreementActivity.class);
		context.startActivity(intent);
	}
	
	/** 意见反馈 */
	public static void openFeedback(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, FeedbackActivity.class);
		context.startActivity(intent);
	}

	/** 收藏 */
	public static void openFavorites(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, UserFavoriteActivity.class);
		context.startActivity(intent);
	}

	/** 帮助 */
	public static void openHelp(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, HelpActivity.class);
		context.startActivity(intent);
	}

	/** 公告 */
	public static void openNotice(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, NoticeActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Accepts any Context, such as the application context, and adapts the launch flags and
	 * transition to what that Context allows.
	 */
	public static void openRegister(Context context,
			boolean justGotoMainActivityPage) {
		Intent intent = new Intent();
		intent.setClass(context, RegisterActivity.class);
		// Boolean read back by RegisterActivity under this key; openRegisterForResult writes the
		// same key.
		intent.putExtra("extra_go_main_activity_page",
				justGotoMainActivityPage);
		// Starting an activity from outside an Activity context needs FLAG_ACTIVITY_NEW_TASK, so
		// the flag is added only in that case.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);

		// overridePendingTransition exists only on Activity and has to follow startActivity
		// directly to apply the slide-in-from-bottom animation to this launch.
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(
					R.anim.anim_in_from_bottom, R.anim.anim_nochange);
		}
	}
	
	/**
	 * Same extras as openRegister, but the result comes back to this activity under
	 * REQUEST_REGISTER. An Activity parameter means no new-task flag is needed.
	 */
	public static void openRegisterForResult(Activity context,
			boolean justGotoMainActivityPage) {
		Intent intent = new Intent();
		intent.setClass(context, RegisterActivity.class);
		intent.putExtra("extra_go_main_activity_page",
				justGotoMainActivityPage);
		context.startActivityForResult(intent, REQUEST_REGISTER);

		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(
					R.anim.anim_in_from_bottom, R.anim.anim_nochange);
		}
	}

	public static void openCaptureFromFragment(WifiFragment fragment) {
		Intent intent = new Intent();
		// The component is built from the fragment's host activity, while the launch itself goes
		// through the fragment.
		intent.setClass(fragment.getFragmentActivity(), CaptureActivity.class);
		fragment.startActivity(intent);
	}

	public static void openCapture(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, CaptureActivity.class);
		context.startActivity(intent);
	}

	public static void openScanHelp(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, ScanHelpActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * pageItem is optional: when it is null, no DISPLAY_PAGE_ITEM extra is written, and
	 * MainActivity gets only the login flag.
	 */
	public static void openMain(Activity activity,
			BottomBarView.PageItem pageItem, boolean needLogin) {
		Intent intent = new Intent();
		intent.setClass(activity, MainActivity.class);
		if (pageItem != null) {
			intent.putExtra("DISPLAY_PAGE_ITEM",
					pageItem);
		}
		// Written on every call, whether pageItem is null or not.
		intent.putExtra("extra_soldador_need_login_judge", needLogin);
		activity.startActivity(intent);
	}

	/**
	 * Factory for an empty Intent, used by the web-view and merchant helpers; callers still set
	 * the component and extras.
	 */
	public static final Intent newIntent() {
		return new Intent();
	}

	/**
	 * The whole config object travels as a single extra, and the title goes under a separate key,
	 * so LorletecWebViewActivity reads both from the Intent.
	 */
	public static void openWebView(Activity activity,
			WebViewParametersConfig config, String title) {
		Intent intent = newIntent();
		intent.setClass(activity, LorletecWebViewActivity.class);
		intent.putExtra("INTENT_KEY_WEBVIEW_PARAMETERS_CONFIG",
				config);
		intent.putExtra("INTENT_KEY_WEBVIEW_MERCHANT_NAME",
				title);
		activity.startActivity(intent);
	}

	// 商家详情
	public static void openMerchantWebView(Activity activity, String id,
			String name) {
		// Shows the merchant home page in the generic web view with the bottom bar and its close
		// button turned on; name becomes the screen title.
		WebViewParametersConfig config = new WebViewParametersConfig();
		// The id is appended as is, without URL encoding; for example, id 42 gives the API base
		// URL followed by /app_view/home.html?id=42&isapp=1.
		config.setUrl(ApiUrls.apiBaseUrl + "/app_view/home.html?id="
				+ id + "&isapp=1");

		config.setShowBottomBar(true);
		config.setShowBottomCloseBtn(true);

		openWebView(activity, config, name);
	}

	/**
	 * Starts the detail screen without expecting a result.
	 */
	public static void openMerchantDetail(Activity activity, WifiItem wifiItem) {
		Intent intent = newIntent();
		intent.setClass(activity, MerchantDetailActivity.class);
		// The cast to Serializable selects that putExtra overload, so the detail screen reads the
		// item back as a Serializable under extra_wifi_item_info.
		intent.putExtra("extra_wifi_item_info", (Serializable) wifiItem);
		activity.startActivity(intent);
	}
	
	/**
	 * Differs from openMerchantDetail only by the extra_need_set_result_value flag set to true and
	 * by starting for a result under REQUEST_MERCHANT_DETAIL.
	 */
	public static void openMerchantDetailForResult(Activity activity, WifiItem wifiItem) {
		Intent intent = newIntent();
		intent.setClass(activity, MerchantDetailActivity.class);
		intent.putExtra("extra_wifi_item_info", (Serializable) wifiItem);
		intent.putExtra("extra_need_set_result_value", true);
		activity.startActivityForResult(intent, REQUEST_MERCHANT_DETAIL);
	}
	
	/**
	 * The Fragment is the support-library one. Launching through fragment.startActivityForResult
	 * delivers the result to that fragment's onActivityResult rather than the activity's. Unlike
	 * openMerchantDetailForResult, this helper does not set extra_need_set_result_value.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void openMerchantDetailFromFragment(Activity activity, Fragment fragment, WifiItem wifiItem) {
		Intent intent = newIntent();
		intent.setClass(activity, MerchantDetailActivity.class);
		intent.putExtra("extra_wifi_item_info", (Serializable) wifiItem);
		fragment.startActivityForResult(intent, REQUEST_MERCHANT_DETAIL);
	}

	/**
	 * categoryType and the city entity are read back by MerchantListActivity under the two keys
	 * below; setClass coming after the extras has no effect on the result.
	 */
	public static void openMerchantList(Activity activity, int categoryType,
			CityInfoEntity cityInfoEntity) {
		Intent intent = newIntent();
		intent.putExtra("extra_merchant_category_type",
				categoryType);
		intent.putExtra("extra_current_city_info",
				cityInfoEntity);
		intent.setClass(activity, MerchantListActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Same web-view setup as openMerchantWebView, but the caller supplies the full URL and appName
	 * becomes the title.
	 */
	public static void openWebUrl(Activity activity, String url, String appName) {
		WebViewParametersConfig config = new WebViewParametersConfig();
		config.setUrl(url);
		config.setShowBottomBar(true);
		config.setShowBottomCloseBtn(true);

		ActivityNavigator.openWebView(activity, config, appName);
	}
	
	/** 设置 */
	public static void openSetting(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, SettingActivity.class);
		context.startActivity(intent);
	}
	
	/** 上网历史 */
	public static void openNetRecord(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, NetRecordActivity.class);
		context.startActivity(intent);
	}
	
	/** 登录 */
	public static void openLogin(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		context.startActivity(intent);
	}

    /** 对结果未处理 */
    public static void openEmptyMerchantDetail(Activity context) {
        // Unlike the other merchant-detail helpers, no extra_wifi_item_info is attached, so the
        // detail screen receives an Intent without it.
        Intent intent = new Intent();
        intent.setClass(context, MerchantDetailActivity.class);
        context.startActivity(intent);
    }
    
    
    /***消息*****/
    public static void openMessage(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, MessageActivity.class);
		context.startActivity(intent);
	}
    
    
    public static void openJoinedMerchants(Activity context) {
    	Intent intent = new Intent();
		intent.setClass(context, MemberJoinedMerchantActivity.class);
		context.startActivity(intent);
	}
    
    public static void openMemberOrders(Activity context) {
    	Intent intent = new Intent();
		intent.setClass(context, MemberOrderListActivity.class);
		context.startActivity(intent);
	}
    
    
    /**
     * The reading side has to use the exact key spelling extra_msg_dislay_item.
     */
    public static void openMerchantMessage(Activity activity, SystemMsgDisplayItem displayItem) {
    	Intent intent = new Intent();
		intent.setClass(activity, MessageMerchantActivity.class);
		intent.putExtra("extra_msg_dislay_item", displayItem);
		activity.startActivity(intent);
	}
    
    public static void openAbout(Activity context) {
    	Intent intent = new Intent();
		intent.setClass(context, AboutActivity.class);
		context.startActivity(intent);
	}
    
    public static void openStorePrivilege(Activity context, MemberJoinedStoreEntity item) {
    	Intent intent = new Intent();
		intent.setClass(context, StoreMemberPrivilegeActivity.class);
		// StoreMemberPrivilegeActivity reads the joined-store entity back under this key.
		intent.putExtra("extra_joined_store_entity", item);
		context.startActivity(intent);
	}
    
    public static void openStoreCouponDetail(Activity context, StoreCouponEntity couponEntity, String merchantName) {
    	Intent intent = new Intent();
		intent.setClass(context, StoreMemberCouponDetailActivity.class);
		// Coupon entity and merchant name go as two separate extras, so either one can be read
		// without the other.
		intent.putExtra("extra_store_coupon_item", couponEntity);
		intent.putExtra("extra_store_coupon_merchant_name", merchantName);
		context.startActivity(intent);
	}
    
    public static void openStorePay(Activity context, final String merchantName, String merchantId) {
    	Intent intent = new Intent();
		intent.setClass(context, StoreOrderPayActivity.class);
		// Both name and id are plain String extras; a null value is stored as null.
		intent.putExtra("extra_merchant_name_tag", merchantName);
		intent.putExtra("extra_merchant_id_tag", merchantId);
		context.startActivity(intent);
	}
    
   
    
    public static void openStoreCouponList(Activity context, List<StoreCouponEntity> couponItems, int currCouponIndex) {
    	Intent intent = new Intent();
		intent.setClass(context, StoreOrderCouponListActivity.class);
		// The list is stored whole through the Serializable overload, so its concrete List class
		// has to be serializable for the Intent to be delivered.
		intent.putExtra("extra_store_order_coupon_items", (Serializable) couponItems);
		// Index into couponItems of the coupon that is currently selected.
		intent.putExtra("extra_current_selected_coupon_index", currCouponIndex);
		// The result returns to this activity with the literal request code 108 rather than one of
		// the constants above, so onActivityResult must match on 108.
		context.startActivityForResult(intent, 108);
	}
    
    public static void openMemberOrderDetail(Activity context, MerchantOrderEntity orderEntity) {
    	Intent intent = new Intent();
		intent.setClass(context, MemberOrderDetailActivity.class);
		intent.putExtra("extra_member_order_item", orderEntity);
		context.startActivity(intent);
	}
    
    public static void openMerchantActivities(Activity context, List<MerchantPromotionItem> promotionItems, String merchantName) {
    	Intent intent = new Intent();
		intent.setClass(context, MerchantActivityListActivity.class);
		// Same list-as-Serializable pattern as the coupon list; the key extra_merchant_name_info
		// is shared with the activity-detail and brand-story helpers.
		intent.putExtra("extra_merchant_activities_items", (Serializable) promotionItems);
		intent.putExtra("extra_merchant_name_info", merchantName);
		context.startActivity(intent);
	}
    
    public static void openMerchantActivityDetail(Activity context, MerchantPromotionItem promotionItem, String merchantName,
    		String eventId, String merchantId) {
    	Intent intent = new Intent();
		intent.setClass(context, MerchantActivityDetailActivity.class);
		// The promotion item, event id, merchant id and merchant name each go under their own key;
		// any of them may be null and is then stored as null.
		intent.putExtra("extra_merchant_activity_event_item", promotionItem);
		intent.putExtra("extra_merchant_activity_event_id", eventId);
		intent.putExtra("extra_merchant_info_for_id", merchantId);
		intent.putExtra("extra_merchant_name_info", merchantName);
		context.startActivity(intent);
	}
    
    public static void openBrandStory(Activity context, MerchantBrandStoryItem item, String merchantName) {
    	Intent intent = new Intent();
		intent.setClass(context, MerchantBrandStoryActivity.class);
		// Brand-story item plus the merchant name, under the shared extra_merchant_name_info key.
		intent.putExtra("extra_merchant_brand_story_item", item);
		intent.putExtra("extra_merchant_name_info", merchantName);
		context.startActivity(intent);
	}
    
    /** 大图浏览  */
    public static void openGoodImages(Activity context, List<MerchantProductItem> merchantGoodsItems, int currSelectedIndex) {
    	Intent intent = new Intent();
		intent.setClass(context, MerchantGoodImageActivity.class);
		// The whole product list is passed, so the image screen can move between items; the same
		// Serializable requirement as openStoreCouponList applies.
		intent.putExtra("extra_merchant_goods_items", (Serializable) merchantGoodsItems);
		// Index into merchantGoodsItems of the product that was selected.
		intent.putExtra("extra_selected_product_image_index", currSelectedIndex);
		context.startActivity(intent);
	}
}
