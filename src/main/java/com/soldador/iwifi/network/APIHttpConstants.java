/*
 * Defines shared HTTP constants: the UTF-8 charset name and an enum of error kinds, each holding a
 * numeric code and a message for display.
 */
package com.soldador.iwifi.network;

public class APIHttpConstants {

    public final static String ENCODING_UTF8 = "UTF-8";

    public static enum HttpCode {

        // SDK异常
        REQUEST_EXCEPTION(-100, "网络请求错误"),
        // SDK异常
        NETWORK_UNAVAILABLE(-101, "网络不可用"),
        // SDK异常
        NETWORK_ERROR(-102, "网络错误"),
        // API服务器：未登录或账户被锁定
        USER_UNAVAILABLE(401, "未登录或账户被锁定"),
        // API服务器匿名用户资源不能访问
        ANONYMOUS(403, "匿名或没有权限"),
        // API服务器时间不一致
        TIME_ERROR(4009, "本地时间错误，请调整");

        public String getMessage() {
            return message;
        }

        public int getCode() {
            return code;
        }

        private String message;
        private int code;

        /**
         * The argument order is code then message, the reverse of the order in which the fields
         * are declared.
         */
        HttpCode(int code, String message) {
            this.code = code;
            this.message = message;
        }

    }

}
