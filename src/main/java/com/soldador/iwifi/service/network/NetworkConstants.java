/*
 * Collects the status values and JSON field names shared by the network classes. The capitalized
 * keys belong to the Success, StatusCode and Data envelope, and the lowercase ones to the
 * resultCode and datum envelope, both read by JsonClientHelper.
 */
package com.soldador.iwifi.service.network;

public class NetworkConstants {
    // ↓ 接口返回状态码，标识接口是否调用成功
    public final static int RESULT_FAILED = 0;// 失败
    public final static int RESULT_SUCCESS = 1;// 成功
    /**
     * -1 is also the value JsonClientHelper uses for a resultCode or StatusCode missing from a
     * reply.
     */
    public final static int RESULT_UNKNOWN = -1;// 未知
    // ↑

    public static final int ERROR_CODE_NETWORK = 1001 + 1;// 网络连接失败


    public static final String PROGRESS_DIALOG_TITLE_KEY = "progress_dlg_title";
    public static final String PROGRESS_DIALOG_MESSAGE_KEY = "progress_dlg_message";

    public final static int STATUS_ONE = 1;
    public final static int STATUS_TWO = 2;

    /**
     * 接口返回状态码，标识接口是否调用成功
     */
    public static final String KEY_RESULT_CODE = "resultCode";

    /**
     * 接口返回状态码，标识接口是否调用成功
     */
    public static final String KEY_RESULT_CODE_LOWER = "resultcode";

    /**
     * 接口返回的数据数量
     */
    public static final String KEY_COUNT = "count";

    /**
     * 接口返回的提示消息
     */
    public static final String KEY_MESSAGE = "message";


    /**
     * 接口返回提示是否还有更多
     */
    public static final String KEY_HAS_MORE = "hasmore";

    /**
     * 接口返回的数据
     */
    public static final String KEY_DATUM = "datum";

    /**
     * 接口返回的Type
     */
    public static final String KEY_TYPE = "type";


    /**
     * Matched case-sensitively with has(), so a reply that spells these keys in lowercase would
     * not match them.
     */
    public static final String KEY_DATA = "Data";
    public static final String KEY_STATUS_CODE = "StatusCode";
    public static final String KEY_COUNT_UPPER = "Count";
    public static final String KEY_ITEMS = "Items";
    public static final String KEY_SUCCESS = "Success";
    public static final String KEY_MESSAGE_UPPER = "Message";
    public static final String KEY_LAST_MODIFIED_AT = "LastModifiedAt";


}
