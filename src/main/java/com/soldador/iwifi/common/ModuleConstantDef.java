/*
 * Holds shared constants in nested static classes. These are intent or bundle keys for merchant,
 * search and Wi-Fi data, numeric result and request codes, an enum for Wi-Fi correction types, and
 * shared-preference key names. Every value is a compile-time constant, so other classes inline it.
 * Code that writes and reads the same key only matches while both use the same string, and
 * changing a preference key string leaves data stored under the old string unread.
 */
package com.soldador.iwifi.common;

public final class ModuleConstantDef {

	/**
	 * Keys under which a merchant record and a merchant Wi-Fi item are passed between components.
	 */
	public static final class MerchantConstantDef {
		public static final String merchantInfoKey = "merchant_info";
		public static final String merchantWifiItemKey = "merchant_wifi_item";
	}
	
	/**
	 * Keys for the search keyword and the search type.
	 */
	public static final class SearchConstantDef {
		public static final String searchKeyName = "search_key";
		public static final String searchTypeName = "search_type";
	}
	
	/**
	 * Each constant's name embeds its own number. Changing a value without renaming would make the
	 * name disagree with what callers compare against.
	 */
	public static final class ResultCodeDef{
		public static final int resultCode4001 = 4001;
		public static final int resultCode4002 = 4002;
		public static final int resultCode4003 = 4003;
		public static final int resultCode4004 = 4004;
		public static final int resultCode4005 = 4005;
		public static final int resultCode4006 = 4006;
		public static final int resultCode5001 = 5001;

	}
	
	/**
	 * Keys for Wi-Fi lists, connection state, the selected network, and hotspot details such as
	 * SSID, BSSID, strength, rating, id and map data. It also holds request code 201 for Wi-Fi
	 * screens.
	 */
	public static final class WifiConstantDef {
		public static final String wifiInfoListKey = "wifi_info_list";
		public static final String connectionStatusKey = "wifi_connection_status";
		public static final String isConnectedKey = "wifi_is_connected";
		public static final String selectedWifiInfoKey = "selected_wifi_info";
		public static final String selectedScanResultInfoKey = "selected_wifi_scanresult_info";
		
		public static final String ssidNameKey = "wifi_ssid_name";
		public static final String bssidNameKey = "wifi_bssid_name";
		public static final String hotpotStrengthKey = "wifi_hotpot_strength";
		public static final String hotpotCommentRateKey = "wifi_hotpot_comment_rate";
		public static final String hotpotIdKey = "wifi_hotpot_id";
		public static final String hotpotListKey = "wifi_hotpot_list";
		public static final String hotpotMapListKey = "wifi_hotpot_map_list";
		public static final String hotpotMyLocationKey = "wifi_hotpot_my_location";
		public static final String isFromLianyuanKey = "is_from_lianyuan";
		
		public static final String menuTypeKey = "wifi_menu_type";
		public static final String hotpotItemKey = "wifi_hotpot_item";
		public static final int requestCodeWifi = 201;
		
		/**
		 * valueOne and valueOneAlt are both 1, and valueTwo and valueTwoAlt are both 2. A value
		 * compared against either member of a pair matches both, so the code cannot tell them
		 * apart.
		 */
		public static final int valueOne = 1;
		public static final int valueZero = 0;
		public static final int valueTwo = 2;
		public static final int valueOneAlt = 1;
		public static final int valueTwoAlt = 2;
		public static final int valueThree = 3;
		public static final int valueFour = 4;
		public static final int valueHundred = 100;
		public static final int valueHundredOne = 101;
		public static final int valueTwoHundred = 200;

		/**
		 * Each member carries an explicit number, 1 to 3, which differs from its ordinal, 0 to 2.
		 * Use getValue wherever the number is exchanged or stored.
		 */
		public static enum WifiCorrectionType{
			PERFECT_INFO(1),
			CHANGE_PWD(2),
			NOT_FOUND(3);

			private int value;
			
			private WifiCorrectionType(int value){
				this.value = value;
			}
			
			public int getValue(){
				return value;
			}
		}

	}

	/**
	 * Key names for shared preferences. Only the string values matter to stored data, and they
	 * follow no single pattern: some start with pref_, some are upper-case SHARED_PREFERENCES_
	 * names, and some are bare words.
	 */
	public static final class PrefKeyDef {
		public static final String versionIdPref = "pref_version_id";
		public static final String timespanPref = "pref_timespan";
		public static final String userSignInfoPref = "pref_user_sign_info";
		public static final String haveNewVersionPref = "pref_have_new_verion";
		public static final String messageIdPref = "pref_message_id";

		public static final String wifiCategoryLastModifiedTimePref = "wifi_category_last_modified_time";
		public static final String globalAdsLastModifiedTimePref = "global_ads_last_modified_time";
		public static final String connectingAdvPref = "pref_connecting_adv";
		public static final String openConnectedWifiRecommendPref = "pref_open_connected_wifi_recommend";
		
		public static final String firstCloseRecommendPref = "pref_first_close_recommend";
		public static final String installFromChannelNamePref = "pref_install_from_channel_name";
		public static final String showQuestionPref = "pref_show_question";
		public static final String showWifiAdsTipPref = "pre_show_wifi_ads_tip";
		public static final String lastJoinGroupChatWifiMacPref = "pref_last_join_group_chat_wifi_mac";
		public static final String autoWifiPref = "pref_auto_wifi";
		public static final String scanWifiSwitchPref = "pref_scan_wifi_switch";
		/**
		 * These three keys use a different upper-case naming style. Code reading them must use
		 * exactly these strings.
		 */
		public static final String userMobileBackupPref ="SHARED_PREFERENCES_USER_MOBILE_BACKUP";
		public static final String sysMsgUnreadCountPref ="SHARED_PREFERENCES_SYSMSG_UNREADCOUNT";
		public static final String shareConnectPref ="SHARED_PREFERENCES_SHARE_COINNECT";
		public static final String wifiSignalEnforcementValuePref = "pref_wifi_signal_enforcement_value";
		public static final String totalInternetAccessTimePref = "pref_total_internet_access_time";
		public static final String wifiNewsDispenseDataPref = "pref_wifi_news_dispense_data";
		public static final String wifiNewsDispenseDataDatePref = "pref_wifi_news_dispense_data_date";
		public static final String wifiNewsDispenseDataLookedPref ="pref_wifi_news_dispense_data_looked";
		public static final String wifiAdsDataPref ="pref_wifi_ads_data";
		public static final String startUpPref ="pref_start_up";
		public static final String loginPref ="pref_login";
		public static final String welcomePref ="welcome";
		public static final String userMobilePref ="pref_user_mobile";
		public static final String isLoginPref ="pref_islogin";
		public static final String userLoginIdPref = "pref_user_login_id";
		public static final String nicknamePref = "pref_nickname";
		public static final String sexPref = "pref_sex";
		public static final String photoPref = "pref_photo";
		public static final String userTokenPref = "pref_usertoken";
		public static final String loginStatePref = "login_state";
		public static final String merchantInfoPref = "pref_merchant_info";
		public static final String hasMerchantPref = "pref_has_merchant";
		public static final String merchantNamePref = "merchant_name";
		public static final String merchantAddressPref = "merchant_address";
		public static final String merchantRefuseMsgPref = "merchant_refuse_msg";
		public static final String userIntTypePref="pref_user_inttype";

        /**
         * Preference keys for password, user id, umid and video type id, plus a flag for whether a
         * refresh is needed.
         */
        public static final String passwordPref = "pref_password";
		public static final String userIdPref = "pref_userid";
		public static final String umidPref = "pref_umid";
		public static final String videoTypeIdPref = "pref_video_type_id";
		public static final String needRefreshPref = "need_refresh";

		public static final String videoAutoPlayPref = "pref_video_auto_play";
		public static final String wifiConnectingTagPref = "pref_wifi_connecting_tag";
		public static final String firstUseAppPref = "pref_first_use_app";
		public static final String firstOpenPagePref = "pref_first_open_page";

	}
	
	
}
