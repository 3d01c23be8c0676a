/*
 * Collects the app's internal constants: broadcast action strings with the extra keys that travel
 * with them, result and sub-status codes for Wi-Fi connection attempts, and app-defined phone
 * Wi-Fi states. Senders and receivers should both use these constants, since action and extra
 * strings are matched exactly; most actions share the soldador. prefix, but the global-data action
 * uses a different one.
 */
package com.soldador.iwifi.constants;

/**
 * 应用中定义的常量（内部）
 */
public final class AppConstants {

	/**
	 * Key for a global data type; the two DATA_TYPE constants below are the type values defined
	 * here.
	 */
	public static final String GLOBAL_DATA_TYPE = "global_data_type"; // 全局数据类型

	public static final String DATA_TYPE_ADS = "ads"; // 广告全局对象

	public static final String DATA_TYPE_CHAT = "chat"; // 聊吧设置全局对象

	/*
		[START] 以下部分是系统判定连接上wifi热点状态类型的结果
	 */

	// 当前wifi信号强度改变的广播常量定义
	public static final String ACTION_WIFI_SIGNAL_CHANGED = "soldador.wifi.signal.changed";
	/**
	 * Extra key for the signal level sent with ACTION_WIFI_SIGNAL_CHANGED.
	 */
	public static final String EXTRA_WIFI_SIGNAL_LEVEL = "wifi_signal_level";

	// 以匿名登录成功的广播常量定义
	public static final String ACTION_USER_LOGIN_SUCCESS = "soldador.user.login.success";

	// 匿名用户超过连接次数的广播
	public static final String ACTION_ANONYMOUS_EXCEED_CONN_TIMES = "soldador.anomynous.exceed.conn.times";

	// WIFI热点安全检测状态通知的广播
	public static final String ACTION_WIFI_SAFETY_DETECTION_STATUS = "soldador.wifi.safety.detection.status";
	/**
	 * The three extras below go with ACTION_WIFI_SAFETY_DETECTION_STATUS: the hotspot SSID, its
	 * BSSID and the detection status.
	 */
	public static final String EXTRA_WIFI_SAFETY_WIFI_ITEM_SSID = "wifi_safety_wifi_item_ssid";
	public static final String EXTRA_WIFI_SAFETY_WIFI_ITEM_BSSID = "wifi_safety_wifi_item_bssid";
	public static final String EXTRA_WIFI_SAFETY_STATUS = "wifi_safety_status";

	// 免费wifi热点数的广播
	public static final String ACTION_FREE_WIFI_HOTPOTS_COUNT = "soldador.free.wifi.hotpots.count";
	public static final String EXTRA_FREE_WIFI_HOTPOT_COUNT = "free_wifi_hotpot_count";

	/*
		[END] 以上部分是系统判定连接上wifi热点状态类型的结果
	 */

	/*
		[START] 手机屏幕状态的广播消息
     */

	// 手机屏幕的状态改变
	public static final String ACTION_PHONE_SCREEN_STATE_CHANGED = "soldador.phone.screen.state.changed";
	public static final String EXTRA_PHONE_SCREEN_STATE = "phone_screen_state";

	/*
		[END] 手机屏幕状态的广播消息
     */

	// 服务销毁的广播
	public static final String ACTION_SERVICE_DESTROYED = "soldador.wifi.state.service.destroy";

	// wifi状态变化的广播
	public static final String ACTION_WIFI_STATE_CHANGED = "soldador.wifi.state.changed";
	public static final String EXTRA_CURRENT_WIFI_STATE = "current_wifi_state";

	// 连接当前已连接的wifi热点的结果广播
	public static final String ACTION_CURRENT_CONNECTED_WIFI_RESULT = "soldador.current.connected.wifi.result";
	/**
	 * Extras sent with ACTION_CURRENT_CONNECTED_WIFI_RESULT: a status, a sub-status, and the SSID
	 * and MAC of the connection.
	 */
	public static final String EXTRA_CURRENT_WIFI_CONNECTION_RESULT_STATUS = "current_wifi_connection_result_status";
	public static final String EXTRA_CURRENT_WIFI_CONNECTION_RESULT_SUB_STATUS = "current_wifi_connection_result_sub_status";
	public static final String EXTRA_WIFI_CURRENT_CONNECTION_SSID_INFO = "wifi_current_connection_ssid_info";
	public static final String EXTRA_WIFI_CURRENT_CONNECTION_MAC_INFO = "wifi_current_connection_mac_info";

	// 扫描到可用wifi的广播
	public static final String EXTRA_SCANNED_WIFI_HOTPOTS_ITEMS = "soldador_scanned_wifi_hotpots_items";
	/**
	 * Both scanned-hotspot keys are extras only; no action string for that broadcast is defined
	 * here.
	 */
	public static final String EXTRA_SCANNED_WIFI_HOTPOTS_LIST = "scanned_wifi_hotpots_list";

	// token超时更换新token的广播
	public static final String ACTION_FREE_WIFI_TOKEN_TIMEOUT = "soldador.free.wifi.token.timeout";
	public static final String EXTRA_TOKEN_TIMEOUT_OLD = "token_timeout_old";

	/**
	 * 默认的超时时间
	 */
	public static final int DEFAULT_TIMEOUT_MS = 1000;

	/**
	 * 结果状态 (成功 : 1 失败: -1)
	 */
	public static final int RESULT_ERROR = -1;
	/**
	 * Generic outcome codes: -1 for error, 1 for success.
	 */
	public static final int RESULT_SUCCESS = 1;

	/**
	 * Connection outcome codes 0, 1 and 2; RESULT_CONNECTED shares the value 1 with
	 * RESULT_SUCCESS, so a bare int does not tell which set it came from.
	 */
	public static final int RESULT_PENDING = 0;
	public static final int RESULT_CONNECTED = 1;
	public static final int RESULT_FAILED = 2;

	/**
	 * 子状态（在状态失败的时候,有子状态）
	 */
	public static final int SUB_STATUS_ERROR = -1;
	/**
	 * Sub-status codes for a failed connection; NONE is 0 and ERROR is -1.
	 */
	public static final int SUB_STATUS_NONE = 0;
	/**
	 * 1 << 0 is 1 and 1 << 1 below is 2, while REJECTED is 3, both bits together; compare
	 * sub-statuses with == rather than bit masks so REJECTED is not read as the other two.
	 */
	public static final int SUB_STATUS_WRONG_PASSWORD = 1 << 0; // 密码错误的子状态

	public static final int SUB_STATUS_TIMEOUT = 1<<1; // 连接超时
	public static final int SUB_STATUS_REJECTED = 3; // 拒绝

	/**
	 * 手机Wifi状态
	 */
	public static final int WIFI_STATE_DISABLED = 0 ;
	/**
	 * App-defined values 0, 1 and 2; they differ from the WIFI_STATE codes of WifiManager and
	 * should not be mixed with them.
	 */
	public static final int WIFI_STATE_ENABLED = 1 ;
	public static final int WIFI_STATE_ENABLING = 2 ;

	/**
	 * WIFI连接状态改变的广播意图
	 */
	public static final String ACTION_WIFI_CONNECTION_RESULT = "soldador.wifi.connection.result";

	/**
	 * Wifi连接断开
	 */
	public static final String ACTION_WIFI_DISCONNECTED = "soldador.wifi.disconnected";

	/**
	 * Wifi信号强度的广播
	 */
	public static final String ACTION_WIFI_RSSI_CHANGED = "soldador.wifi.rssi.changed";
	/**
	 * Extra key sent with ACTION_WIFI_RSSI_CHANGED.
	 */
	public static final String EXTRA_WIFI_RSSI_CHANGED_TAG = "wifi_rssi_changed_tag";

	/**
	 * 发现新热点
	 */
	public static final String ACTION_NEW_HOTPOTS_FOUND = "soldador.wifi.new.hotpots";
	/**
	 * The count and the item list of newly found hotspots travel as two separate extras.
	 */
	public static final String EXTRA_AVAILABLE_HOTPOTS_COUNT = "available_hotpots_count";
	public static final String EXTRA_AVAILABLE_HOTPOTS_ITEMS = "available_hotpots_items";

	/**
	 * 当前已经连接上的Wifi
	 */
	public static final String ACTION_CURRENT_CONNECTED= "soldador.wifi.current_connected";
	public static final String EXTRA_CURRENT_CONNECTED_WIFI_INFO = "current_connected_wifi_info";

	/**
	 * 连接的WIFI热点改变的广播
	 */
	public static final String ACTION_CONNECTED_HOTPOT_CHANGED = "soldador.connected.wifi.hotpot.changed";

	/*
    [START] 服务器全局数据变动广播
   */
	public static final String ACTION_GLOBAL_DATA_CHANGED = "luyou.global.data.changed";

	/**
	 * The action uses the luyou. prefix, unlike the soldador. actions, so a filter built from the
	 * other prefix would miss it; the extra carries the last modification time of the server's
	 * global data.
	 */
	public static final String EXTRA_GLOBAL_DATA_LAST_MODIFIED_TIME = "global_data_last_modified_time";
	
	/*
		[END]
	 */

/*
   [START] 系统通知的广播消息
   */
	public static final String ACTION_SYSTEM_MESSAGE_COUNT = "soldador.iwifi.system_message.count";
	public static final String EXTRA_SYSTEM_MESSAGE_COUNT = "soldador_iwifi_system_message_count";
	/**
	 * When present with the count broadcast, tells the receiver to skip this round's data request.
	 */
	public static final String EXTRA_SYSTEM_MESSAGE_OMIT_REQUEST = "soldador_iwifi_system_message_omit_request"; //忽略本次接口数据请求

/*
		[END]
	 */


/*
   [START] 当前位置的广播定义
   */
	public static final String ACTION_CURRENT_LOCATION = "soldador.iwifi.current.lcoation";
	/**
	 * The action string is matched exactly as written, so use ACTION_CURRENT_LOCATION rather than
	 * retyping it; this extra holds the location info.
	 */
	public static final String EXTRA_CURRENT_LOCATION_INFO = "soldador_iwifi_current_location_info";

/*
		[END]
	 */


}
