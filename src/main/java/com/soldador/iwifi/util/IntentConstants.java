/*
 * Holds the fixed strings used as Intent action names and extra keys, so that senders and
 * receivers match on the same string value. Changing a value breaks matching with any code that
 * still uses the old string, while renaming a constant does not change what is sent.
 */
package com.soldador.iwifi.util;

public class IntentConstants {

	// for some inner action
	public static final String		ACTION_GROUP_SEND_MESSAGE				= "com.lianlian.lianyuan.group.send.message";
	/**
	 * Action values are dotted, namespaced names, and each one differs from every other value in
	 * the class.
	 */
	public static final String		ACTION_GROUP_ONLINE_MEMBER				= "com.lianlian.lianyuan.group.onlineMember";
	public static final String		ACTION_USER_LOGIN_SUCCESS				= "com.lianlian.user.login.success";
	public static final String		ACTION_DELETE_FOOTPOINT					= "com.lianlian.wifi.delete.footpoint";
	// when a comment has been requested successfully
	public static final String		ACTION_COMMENT_SUCCESS					= "com.lianlian.wifi.comment.success";
	public static final String		ACTION_ADD_FOOTPOINT					= "com.lianlian.wifi.add.footpoint";
	public static final String		ACTION_NETWORK_CONNECT_ERROR			= "com.lianlian.network.connect.error";
	/**
	 * This action and EXTRA_API_RESULT_STATUS_CODE hold different strings, so one constant cannot
	 * stand in for the other.
	 */
	public static final String		ACTION_API_RESULT_STATUS_CODE			= "com.lianlian.api.result.status.code";
	public static final String		ACTION_GET_CREDITS						= "com.lianlian.credits.get";
	public static final String		ACTION_NEWS_DISPENSE_CHANGED			= "com.lianlian.wifi.news.dispense.changed";

	/**
	 * Extra keys come in two forms, some with an extra_ prefix and some without. A reader must
	 * look a value up with the exact constant the sender used.
	 */
	public static final String		EXTRA_GROUP_MESSAGE_LIST				= "group_message_list";
	public static final String		EXTRA_GROUP_MESSAGE_WIFI_MAC			= "extra_group_message_wifi_mac";
	public static final String		EXTRA_GROUP_ONLINE_MEMBER_ITEM			= "group_online_member_item";
	public static final String		EXTRA_FOOT_POINT_ID						= "extra_foot_point_id";
	public static final String		EXTRA_HOTPOT_ID							= "extra_hotpot_id";
	public static final String		EXTRA_WIFI_ID							= "extra_wifi_id";
	public static final String		EXTRA_HOTPOT_COMMENTS_LEVEL				= "extra_hotpot_comments_level";
	public static final String		EXTRA_USER_ID							= "extra_user_id";
	public static final String		EXTRA_NETWORK_CONNECT_SUCCESS			= "extra_network_connect_success";
	public static final String		EXTRA_NETWORK_MESSAGE					= "extra_network_message";
	public static final String		EXTRA_API_RESULT_STATUS_CODE			= "extra_api_result_status_code";
	public static final String		EXTRA_API_RESULT_STATUS_MESSAGE			= "extra_api_result_status_message";
	public static final String		EXTRA_API_REQUEST_URL					= "extra_api_request_url";
	public static final String		EXTRA_API_REQUEST_METHOD				= "extra_api_request_method";
	public static final String		EXTRA_GET_CREDITS_NAME					= "extra_get_credits_name";
	public static final String		EXTRA_GET_CREDITS_NUMBER				= "extra_get_credits_number";
}
