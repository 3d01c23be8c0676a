/*
 * Shared constants for the app: preference file and key names, Intent extra keys, JSON response
 * field names and codes, date patterns, feature switches, and on-disk paths. Every value is a
 * compile-time constant except the StoragePaths strings, which are built from
 * PathUtils.getStorageRoot() once, when StoragePaths is first loaded. After that they do not
 * follow later changes to the storage root. ensureDir is the only method; it creates a directory
 * on demand and returns the same path, so callers can wrap a path constant in it inline.
 */
package com.soldador.iwifi.base;

import com.lorletec.android.lib.utils.PathUtils;

import java.io.File;

/**
 * App相关的常量类
 *
 */
public final class AppConstants {
	
	/** 首选项名称 */
	public static final String PREF_NAME = "soldador_pref";

	/** 状态服务名称 */
	public static final String SERVICE_NAME = "soldador.wifi.state.service";
	/** 应用监视器服务 */
	public static final String BACKGROUND_SERVICE_NAME = "soldador.background.monitor.service";
	/** 消息的分发记录保存的文件名称 */
	public static final String NEWS_DISPENSE_FILE = "soldador_file_news_dispense.txt";

	/** 品牌名称 */
	public static final String BRAND_NAME = "soldador";
	
    /**application key*/
    public static final String ENCRYPTION_KEY = "abcdeabcdeabcdeabcdeabcdeabcdeab";

	/**
	 * 请求服务器的时候，需要登录才能访问的接口，判断登录状态的标志
	 */
	public static final String  NEED_LOGIN_JUDGE_EXTRA= "extra_soldador_need_login_judge";
	/** 是否开启调试日志 */
	public static final boolean DEBUG_ENABLED = false;
	/** 是否开启网络调试日志 */
	public static final boolean DEBUG_NET = false;

	/** 用来控制版本迭代版本 */
	public static final boolean ENABLE_FEATURE_K = true;

	/**
	 * Like ENABLE_FEATURE_K, a compile-time boolean constant, so code that tests it is fixed when
	 * it is compiled; changing it means rebuilding every class that reads it.
	 */
	public static final boolean ENABLE_FEATURE_L= true;


	/** 应用的当前版本代号 */
	public static final int APP_VERSION_CODE = 18;

	/** APK 的编译时间属性 */
	public static final String COMPILE_TIME_KEY = "APP_COMPILE_TIME";

	/**
	 * The type Date formats.
	 */
	public static final class DateFormats {
		/** 日期和时间的格式 */
		public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";
		/** 时间格式 */
		public static final String TIME_FORMAT = "HH:mm";
		/** 日期格式 */
		public static final String DATE_FORMAT = "yyyy-MM-dd";
	}

	/** The type Pref keys. */
	public static final class PrefKeys {

		/** 用户的登录状态 */
		public static final String LOGIN_STATUS = "soldador_login_status";

		/** 用户上次登录的user token*/
		public static final String LAST_TOKEN = "soldador_last_token";

		/** 注册/登录成功的手机号码*/
		public static final String REGISTERED_PHONE = "soldador_registered_phone_num";

		/** 用户绑定MAC地址是否成功 */
		public static final String BIND_MAC_TOKEN_STATUS = "soldador_bind_mac_token_status";

		/** 用来保存用户手机的macAdress */
		public static final String LOCAL_MAC_ADDRESS = "soldador_local_mac_address";

        /**保存更多页面消息列表的消息数量*/
        public static final String MSG_COUNT_FOR_MORE = "soldador_msg_count_for_more";

		/** 保存消息中心消息列表的消息数量 */
		public static final String MSG_COUNT_FOR_MSG_CENTER = "soldador_msg_count_for_msg_center";

		/** 是否已经通知用户上次连接成功的wifi */
		public static final String NOTIFY_USER_CONNECTION = "soldador_notify_user_connection";

		/** 是否是第一次启动客户端的标志 */
		public static final String FIRST_LAUNCH_APP = "soldador_first_launch_app";

		/** 上次通知的日期 */
		public static final String LAST_NOTIFIED_DATE = "soldador_last_notified_date";

		/** 上次提交本地地理位置的日期 */
		public static final String LAST_SUBMIT_LOCAL_POSITION_DATE = "soldador_last_submit_local_position_date";
		/** 上次从服务器获得的地理位置信息md5 */
		public static final String LAST_LOCAL_POSITION_INFO_MD5 = "soldador_last_get_local_position_info_md5";
		/** 上次从服务器获得的地理位置信息 */
		public static final String LAST_LOCAL_POSITION_INFO = "soldador_last_get_local_position_info";
		/** 上次向服务器提交客户端本地位置信息的时间 */
		public static final String LAST_SUBMIT_CLIENT_POSITION_TIME = "soldador_last_submit_client_position_time";
		/** 上次用户选择改变的城市信息 */
		public static final String LAST_SELECTED_CITY_INFO = "soldador_last_selected_city_info";
		/** 上次向消息服务获取消息条数的时间 */
		public static final String LAST_GET_MSG_COUNT_TIME = "soldador_last_get_msg_count_time";
		/** 上次向消息服务获取有效的消息内容的时间 */
		public static final String LAST_GET_MSG_CONTENT_TIME = "soldador_last_get_msg_content_time";
		/** 上次向消息服务获取被召回的消息的ID的时间 */
		public static final String LAST_GET_MSG_REVOKE_TIME = "soldador_last_get_msg_revoke_time";
	}

	/** Intent 传递数据用的 Extra 键 */
	public static final class IntentKeys {

		/** 屏蔽用户相关的Extra */
		public static final String SHIELD_USER_EXTRA = "INTENT_KEY_IS_GET_SHIELD_USER";
		/** 查看展示页面数据传递Extra */
		public static final String DISPLAY_PAGE_EXTRA = "DISPLAY_PAGE_ITEM";
		/** 通知相关的Extra */
		public static final String NOTIFICATION_EXTRA = "EXTRA_KEY_NOTIFICATION";
		/** 介绍广告应用用到的EXTRA */
		public static final String INTRODUCE_AD_EXTRA = "INTRODUCE_AD_APP";
		/** WIFI信息相关的Extra */
		public static final String WIFI_ITEM_EXTRA = "EXTRA_KEY_WIFI_ITEM";
		/** 是否自动连接到网络 */
		public static final String AUTO_CONNECT_EXTRA = "AUTO_CONNECTION_NETWORK";
	}

	/** 使用服务器返回数据json格式中的关键字 */
	public class ResponseKeys {

		/** 成功的code */
		public static final int SUCCESS_CODE = 0;
		/**
		 * 失败的code
		 */
		public static final int FAIL_CODE = 1;
		/** code */
		public static final String CODE = "code";
		/** resultcode */
		public static final String RESULT_CODE = "resultcode";
		/** 交互的消息 */

		public static final String MESSAGE = "message";

		/** 服务器返回的数据主体 */
		public static final String BODY = "body";

		/**
		 * 服务器返回的数据主体，数据主体key值 有 body和data,
		 * 这个用来表示data的key
		 */
		public static final String DATA = "data";

		/**
		 * 错误码标识KEY
		 */
		public static final String ERR_CODE = "errCode";
		/**
		 * 错误码标识KEY
		 */
		public static final String ERR_CODE_ALT = "errCode";
		/**
		 * 错误消息
		 */
		public static final String ERR_MSG = "errMsg";

		/** 服务返回的消息数量 */
		public static final String COUNT = "Count";

		/** 服务返回耗时 */
		public static final String CONSUME = "Consume";

		/** 服务返回数据项 */
		public static final String ITEMS = "Items";

		/** 服务返回成功与否 */
		public static final String SUCCESS = "Success";

		/** 服务返回消息 */
		public static final String MESSAGE_KEY = "Message";

		/** get */
		public static final String GET = "get";

		/** post*/
		public static final String POST = "post";

		/** put*/
		public static final String PUT = "put";

		/** delete */
		public static final String DELETE = "delete";
	}

	/**
	 * Constants for application storage paths.
	 */
	public static final class StoragePaths {
		/** 文件临时的后缀名。比如下载未完成。 */
		public static final String TMP_SUFFIX = ".tmp";
		/** 缓存文件的后缀名。 */
		public static final String CACHE_SUFFIX = ".cache";
		/** 缓存临时图片目录 */
		public static final String TEMP_IMG_DIR_NAME = "temp_img";

		/** The constant SDCARD_ROOT. */
		private static final String SDCARD_ROOT = PathUtils.getStorageRoot();
		/** The constant BASE_DIR. */
		public static final String BASE_DIR = SDCARD_ROOT + File.separator
				+ "iwifi";
		/** The constant UPGRADE_DIR. */
		public static final String UPGRADE_DIR = BASE_DIR + File.separator
				+ "upgrade";

		/** The constant LOG_DIR. */
		public static final String LOG_DIR = BASE_DIR + File.separator + "log";

		/** The constant TEMP_DIR. */
		public static final String TEMP_DIR = BASE_DIR + File.separator
				+ "temp";

		/** The constant AD_DIR. */
		public static final String AD_DIR = BASE_DIR + File.separator + "ad";

		/** The constant CACHE_DIR. */
		public static final String CACHE_DIR = BASE_DIR + File.separator
				+ "cache";

		/** The constant URL_DIR. */
		public static final String URL_DIR = CACHE_DIR + File.separator
				+ "url";

		/** The constant WELCOME_DIR. */
		public static final String WELCOME_DIR = AD_DIR + File.separator
				+ "welcome";

		/** The constant INTRODUCE_DIR. */
		public static final String INTRODUCE_DIR = AD_DIR + File.separator
				+ "introduce";

		/** The constant IMAGE_DIR. */
		public static final String IMAGE_DIR = BASE_DIR + File.separator
				+ "image";

		/** The constant CHAT_DIR. */
		public static final String CHAT_DIR = IMAGE_DIR + File.separator
				+ "chat";

		/** The constant CAMERA_DIR. */
		public static final String CAMERA_DIR = SDCARD_ROOT + File.separator
				+ "DCIM" + File.separator + "Camera";

		/** 日志文件名称 */
		public static final String LOG_FILE = LOG_DIR + File.separator
				+ "iwifi.log";

		/** 临时图片大缓存路径*/
		public static final String TEMP_IMG_CACHE = TEMP_DIR + File.separator
				+ "temp_img.cache";
		/**
		 * 临时保存加载过来的图片的缓存路径
		 */
		public static final String TEMP_IMG_LOAD_CACHE = TEMP_DIR + File.separator
				+ "temp_img_load.cache";
		/**
		 * 临时保存拍摄的图片的缓存路径
		 */
		public static final String TEMP_IMG_CAPTURE_CACHE = TEMP_DIR + File.separator
				+ "temp_img_capture.cache";
		/** apk文件保存的目录 */
		public static final String APK_DIR = BASE_DIR + File.separator + "apk"
				+ File.separator + "youdao";
		/** 相机缓存路径 */
		public static final String CAMERA_DIR_COPY = SDCARD_ROOT
				+ File.separator + "DCIM" + File.separator + "Camera";

		/**
		 * Ensure dir string.
		 *
		 * @param path the path
		 * @return the string
		 */
		public static String ensureDir(final String path) {
			// Any exception is caught, including the NullPointerException that new File(null)
			// throws, so ensureDir never throws; for a null argument it prints the trace and
			// returns null.
			try {
				File fp = new File(path);
				// An existing path is left untouched, even if it is a regular file rather than a
				// directory.
				if (!fp.exists()) {
					// mkdirs also creates missing parents, so a path such as R/iwifi/cache/url
					// (with R as the storage root) works even when R/iwifi does not exist yet. Its
					// boolean result is not checked.
					fp.mkdirs();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The argument comes back unchanged whether or not the directory now exists, so
			// callers that need the directory must check it themselves.
			return path;
		}

	}

}
