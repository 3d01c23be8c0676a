/*
 * Holds the server paths and base hosts the app talks to, and builds a few full URLs from them. A
 * static block picks the api, web, stat and share-image hosts from LibConstant.urlType when the
 * class loads. The full-URL fields declared after it join apiBaseUrl with a path. getUpdateUrl
 * chooses between the v1 and v2 update endpoints.
 */
package com.soldador.iwifi.data;

import com.lorletec.android.lib.common.LibConstant;

public class ApiUrls {
	
	
	public final static String ORDER_PATH = "/v1/order.json";
	public final static String SHARE_HD_PATH = "/v1/share_hd.json";
	

	public final static String STORE_INFO_PATH = "/v1/store_info.json";
	public final static String STORE_INFO_V2_PATH = "/v2/store_info.json";
	
	public final static String AREA_PATH = "/v1/area.json";
	/**
	 * The query string is part of the constant, so callers append it as-is and must not add a
	 * second "?".
	 */
	public final static String STORE_CATEGORY_PATH = "/v1/store_category.json?pid=0";
	// 客户端用户信息上报
	public final static String CLIENT_XY_PATH = "/v1/clientXY.json";
	/**
	 * An absolute URL that is never joined with apiBaseUrl, so it is the same for every urlType.
	 */
	public final static String GEOCODER_URL = "http://api.map.baidu.com/geocoder";
	// 客户端用户信息上报控制接口
	public final static String CLIENT_XY_REPORT_CONTROL_PATH = "/v1/clientXYReportControl";

	public final static String APK_DOWNLOAD_URL = "http://my.app.example/android/iwifi.apk";
	public final static String RECOMMENDATION_PATH = "/v1/recommendation.json";
	public final static String LATEST_STORES_PATH = "/v1/latest_stores.json";
	public final static String HOT_ACTIVITIES_PATH = "/v1/hot_activities.json";
	public final static String STORE_COLLECTIONS_PATH = "/v1/get_user_store_collections.json";
	public final static String ATTENTION_INFO_PATH = "/v1/attention_info.json";
	/**
	 * 关注/取消关注一个商家的路径
	 */
	public final static String UPDATE_STORE_LIKE_PATH = "/v1/update_store_like_info.json";
	/**
	 * 商家的收藏列表
	 */
	public final static String USER_STORE_COLLECTIONS_PATH = "/v1/get_user_store_collections.json";
	/**
	 * 申请会员接口
	 */
	public final static String APPLY_MEMBER_PATH = "/v1/apply_member.json";

	public final static String MESSAGE_REPORT_STATUS_PATH = "/v1/message_report_status.json";


	public final static String STORE_PROMOTION_PATH = "/v1/store_promotion";
	public static final int VERSION_2 = 2;
	
	/**
	 * Assigned once in the static block below. The derived final URLs copy its value at class
	 * load, so a later reassignment does not change them.
	 */
	public static String apiBaseUrl;

	public static String webBaseUrl;

	public static String statBaseUrl;


	public static String shareImageUrl;

	
	public final static String PHONE_NUMBER_PATH = "/v1/phone_number.json";
	public final static String PHONE_NUMBER_V2_PATH = "/v2/phone_number.json";
	public final static String USER_LOGIN_PATH = "/v1/user_login.json";
	public final static String BIND_TOKEN_PATH = "/v1/bind_token.json";
	public final static String PHONE_HISTORY_PATH = "/v1/phone_history.json";
	public final static String MESSAGE_PATH = "/v1/message.json";
	public final static String MESSAGE_V2_PATH = "/v2/message.json";
	public final static String USER_LOGOUT_PATH = "/v1/user_logout.json";
	
	public static final String WIFIDOG_ONLINE_PATH = "/wifidog/online";
	public static final String SHARE_PATH = "/v1/share";
	public static final String PASS_PATH = "/v1/pass.json";
	public static final String FEEDBACK_PATH = "/v1/feedback.json";
	public final static String USER_MEMBER_PATH = "/v1/user_member.json";
	public static final String IS_USER_MEMBER_PATH = "/v1/is_user_member.json";
	public static final String MARKETING_PATH = "/v1/marketing.json";




	static {


		// RELEASE uses the production hosts. PRE_PUBLISH and every other urlType fall through to
		// the -dev hosts.
		if (LibConstant.urlType == LibConstant.UrlType.RELEASE) {
			apiBaseUrl = "http://api.app.example";
			webBaseUrl = "http://m.app.example";
			statBaseUrl = "http://stat.app.example";
			shareImageUrl = "http://static.app.example/uploads/other/iwifi.png";
		} else if (LibConstant.urlType == LibConstant.UrlType.PRE_PUBLISH) {
			apiBaseUrl = "http://api-dev.app.example";
			webBaseUrl = "http://m-dev.app.example";
			statBaseUrl = "http://stat-dev.app.example";
			shareImageUrl = "http://static-dev.app.example/uploads/other/iwifi.png";
		} else {

			apiBaseUrl = "http://api-dev.app.example";
			webBaseUrl = "http://m-dev.app.example";
			statBaseUrl = "http://stat-dev.app.example";
			shareImageUrl = "http://static-dev.app.example/uploads/other/iwifi.png";
		}
	}
	
	
	/**
	 * These initializers run in textual order after the static block, so apiBaseUrl is already
	 * set. Moved above the block, they would read null and yield strings like
	 * "null/v1/user_login.json".
	 */
	public final static String API_BASE_URL = apiBaseUrl;
	public final static String phoneNumberUrl = apiBaseUrl + PHONE_NUMBER_PATH;
	public final static String loginUrl = apiBaseUrl + USER_LOGIN_PATH;
	public final static String storeUrl = apiBaseUrl + "/v1/store.json";
	public final static String nearbyStoreUrl = apiBaseUrl + "/v1/store_near_by.json";
	public final static String phoneHistoryUrl = apiBaseUrl + PHONE_HISTORY_PATH;
	public final static String messageUrl = apiBaseUrl + MESSAGE_PATH;
	/**
	 * Private, so callers reach it only through getUpdateUrl.
	 */
	private final static String updateUrl = ApiUrls.apiBaseUrl + "/v1/update.json";
    private final static String updateUrlV2 = ApiUrls.apiBaseUrl
            + "/v2/update.json";

    /**
     * The switch tests the constant VERSION_2 (2), so case 2 always wins and the result is
     * apiBaseUrl + "/v2/update.json". The v1 URL is returned only if that constant changes to 1.
     */
    public static String getUpdateUrl() {
		String url = updateUrl;
        switch (ApiUrls.VERSION_2) {
			case 1:
				url = updateUrl;
				break;
			case 2:
				url = updateUrlV2;
				break;
			default:
				break;
		}
		return url;
	}

}
