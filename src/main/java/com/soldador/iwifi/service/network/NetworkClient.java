/*
 * Holds the request state shared by concrete HTTP clients and turns simple calls into the two
 * abstract request hooks. Calls without a body, such as getBytes and getString, go to doRequest.
 * Calls with a byte array or stream, including getBytesQuietly and getStringQuietly, go through
 * sendBytesTo or straight to doRequestWithBody. The method, both header maps and the gzip flag
 * persist across calls for the subclass to read when it builds each request. The subclass writes
 * statusCode and reasonPhrase back after each response.
 */
package com.soldador.iwifi.service.network;

import com.lorletec.android.lib.utils.GzipUtils;
import com.lorletec.android.lib.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Map;

/**
 * 客户端框架接口
 */
public abstract class NetworkClient {

    private static final String TAG = NetworkClient.class.getSimpleName();

    /**
     * 默认缓冲区大小
     */
    private static final int BUFFER_SIZE = 1024;

    /**
     * 当前请求串的响应代码
     */
    protected int statusCode;

    /**
     * 当前请求串的响应文本
     */
    protected String reasonPhrase;

    /**
     * 是否开启 gzip 传输
     */
    protected boolean gzipEnabled = false;

    /**
     * 当前请求串的头集合
     */
    protected Map<String, String> headers = new Hashtable<String, String>();

    /**
     * 全局的请求串头集合
     */
    protected Map<String, String> commonHeaders = new Hashtable<String, String>();

    /**
     * Read only by the subclass: in ApacheHttpClient "DELETE" affects doRequest and "PUT" affects
     * doRequestWithBody, and any other value falls back to GET or POST.
     */
    protected String method = "POST";

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Holds the status of the last request, and 0 before any call.
     */
    public int getStatusCode2() {
        return statusCode;
    }

    public String getReasonPhrase2() {
        return reasonPhrase;
    }

    /**
     * Hashtable rejects null, so a null name or value throws NullPointerException. The value stays
     * for every later request until removeHeader or a new value replaces it.
     */
    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setCommonHeader(String name, String value) {
        commonHeaders.put(name, value);
    }


    public String getHeader(String name) {
        return headers.get(name);
    }

    public void removeHeader(String name) {
        headers.remove(name);
    }

    /**
     * 向path发送一个请求, 获取响应的内容，以字节形式存储
     *
     * @param path 请求地址
     * @return 字节形式的响应结果 可能为空
     * @throws NetworkException 网络异常类
     */
    public byte[] getBytes(String path) throws NetworkException {

        // A reply without a body gives an empty array rather than null.
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        doRequest(path, output);

        return output.toByteArray();
    }

    /**
     * 向path发送一个请求, 获取返回的数据
     *
     * @param path 请求地址
     * @return 字符串形式的结果 可能为空
     * @throws NetworkException 网络异常类
     */
    public String getString(String path) throws NetworkException {
        byte[] bytes = getBytes(path);
        return bytes == null ? null : new String(bytes);
    }

    /**
     * 向path发送一个请求, 以指定编码方式获取结果
     *
     * @param path     请求地址
     * @param encoding 结果编码
     * @return 可能为空
     * @throws NetworkException             网络异常类
     * @throws UnsupportedEncodingException 不支持的编码异常类
     */
    public String getStringWithEncoding(String path, String encoding)
            throws NetworkException, UnsupportedEncodingException {
        byte[] bytes = getBytes(path);
        return bytes == null ? null : new String(bytes, encoding);
    }

    /**
     * 发送字节形式的请求串
     *
     * @param path 请求地址
     * @param buf  要发送的数据
     * @throws NetworkException 网络异常类
     */
    public void sendBytes(String path, byte[] buf) throws NetworkException {
        sendBytesTo(path, buf, null);
    }

    /**
     * 发送字节并将结果输出到数据流中
     *
     * @param path 请求地址
     * @param buf  要发送的字节
     * @param os   输出结果的数据流
     * @throws NetworkException 网络异常类
     */
    public void sendBytesTo(String path, byte[] buf, OutputStream os) throws NetworkException {
        // With gzip on and a non-empty buffer, the compressed bytes are sent once if compression
        // yields any; an IOException from compression or an empty result falls back to sending buf
        // unchanged. The flag is set before the request, so a failed compressed send is not
        // repeated uncompressed, and its NetworkException propagates.
        boolean isSentByCompressed = false;
        if (null != buf && buf.length > 0) {
            if (gzipEnabled) {
                Logger.info(TAG, "压缩前的大小是:" + buf.length);
                try {
                    byte[] compressedBytes = GzipUtils.compress(buf);
                    if (null != compressedBytes && compressedBytes.length > 0) {
                        Logger.info(TAG, "压缩后的大小是:" + compressedBytes.length);
                        isSentByCompressed = true;
                        doRequestWithBody(
                                path,
                                new ByteArrayInputStream(compressedBytes),
                                compressedBytes.length,
                                os
                        );
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (!isSentByCompressed) {
                doRequestWithBody(
                        path,
                        new ByteArrayInputStream(buf),
                        buf.length,
                        os
                );
            }
        } else {
            // A null or empty buffer sends the request with no body and length 0.
            doRequestWithBody(
                    path,
                    null,
                    0,
                    os
            );
        }

    }

    public void sendStream(String path, InputStream is, long len)
            throws NetworkException {
        // len is narrowed to int, so lengths above Integer.MAX_VALUE wrap around. The reply body
        // is discarded because the output is null.
        doRequestWithBody(path, is, (int) len, null);
    }

    /**
     * @param path 请求地址
     */
    public byte[] getBytesQuietly(String path) {
        // Goes through the body path with a null buffer, so it uses the client's method, POST by
        // default, with no entity. NetworkException is unchecked and still propagates.
        return postBytes(path, null);
    }

    public String getStringQuietly(String path) {
        return postString(path, null);
    }

    public String getStringWithCharset(String path, String charset)
            throws UnsupportedEncodingException {
        return postStringWithCharset(path, null, charset);
    }

    /**
     * @param path 请求地址
     */
    public byte[] postBytes(String path, byte[] buf) {

        ByteArrayOutputStream output = new ByteArrayOutputStream();

        sendBytesTo(path, buf, output);

        return output.toByteArray();
    }

    /**
     * @param path 请求地址
     */
    public String postString(String path, byte[] buf) {
        byte[] bytes = postBytes(path, buf);
        return bytes == null ? null : new String(bytes);
    }

    public String postStringWithCharset(String path, byte[] buf, String charset)
            throws UnsupportedEncodingException {
        byte[] bytes = postBytes(path, buf);
        return bytes == null ? null : new String(bytes, charset);
    }

    public abstract void doRequestWithBody(String url, InputStream body,
                                           int length, OutputStream outputStream) throws NetworkException;

    public abstract void doRequest(String url, OutputStream outputStream)
            throws NetworkException;

    public void setGzipEnabled(boolean gzipEnabled) {
        this.gzipEnabled = gzipEnabled;
    }

}
