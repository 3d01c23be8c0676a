/*
 * Defines the unchecked exception for network and parse failures, tagging each with a numeric
 * errorCode grouped by hundreds: 1 generic, 1xx HTTP, 2xx FTP, 3xx parsing. ApacheHttpClient
 * raises it through newHttpException and toUri, and JsonClientHelper raises it for JSON parse
 * failures.
 */
package com.soldador.iwifi.service.network;

/**
 * 网络类异常
 */
public class NetworkException extends RuntimeException {

    /**
     * 一般的错误码
     */
    public static final int GENERIC_ERROR = 1;

    /**
     * http相关错误码类型
     */
    public static final int HTTP_ERROR = 100, HTTP_IO_ERROR = 101, HTTP_PROTOCOL_ERROR = 102;

    /**
     * ftp相关错误码类型
     */
    public static final int FTP_ERROR = 200, FTP_IO_ERROR = 201;

    /**
     * 解析相关错误码类型
     */
    public static final int PARSE_ERROR = 300, JSON_PARSE_ERROR = 301;

    public int errorCode;

    /**
     * 开辟新的网络异常
     *
     * @param e http 异常类型
     */
    public static NetworkException newHttpException(Exception e) {
        return new NetworkException(HTTP_ERROR, e, "Http Exception");
    }

    public static NetworkException newFtpException(Exception e) {
        return new NetworkException(FTP_ERROR, e, "Ftp Exception");
    }

    public NetworkException(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public NetworkException(int errorCode, Throwable cause, String msg) {
        super(msg, cause);
        this.errorCode = errorCode;
    }

    /**
     * Leaves errorCode at 0, which matches none of the constants above.
     */
    public NetworkException(String msg) {
        super(msg);
    }

}
