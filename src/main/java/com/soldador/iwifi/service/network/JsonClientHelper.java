/*
 * Builds JSON, form and query requests against a base URL and unpacks the JSON envelopes the
 * server returns. Every request goes through the NetworkClient given to setClient or
 * setClientWithGzip, and through that client's header and method state, which persists between
 * calls: the Accept and Content-type values set by one method stay in place for the next. Results
 * come back as raw bytes or strings, or are parsed and checked against one of three envelopes:
 * resultCode with datum, Success and StatusCode with Data.Items, or errCode with data.
 */
package com.soldador.iwifi.service.network;

import android.text.TextUtils;

import com.lorletec.android.lib.utils.Logger;
import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonClientHelper {
    private static final String TAG = "JSONClientHelper";
    public static String defaultUrl = null;
    private String baseUrl;
    /**
     * Must be set before any request or header method runs, since those use it directly; only
     * setGzip and setMethod allow it to be null.
     */
    private NetworkClient client;

    public JsonClientHelper() {
    }

    /**
     * @param server 服务器基础地址
     */
    public JsonClientHelper(String server) {

        assert server != null;

        this.baseUrl = server;
    }

    public void setClient(NetworkClient client) {
        this.client = client;
    }

    public void setClientWithGzip(NetworkClient client, boolean gzipEnabled) {
        this.client = client;
        if (null != this.client) {
            this.client.setGzipEnabled(gzipEnabled);
        }
    }

    /**
     * 设置是否开启gzip传输模式
     *
     * @param gzipEnabled gzip 是否开启
     */
    public void setGzip(boolean gzipEnabled) {
        if (null != client) {
            Logger.info(TAG, "设置是否使用gzip传输数据，设置的值是:"
                    + (true == gzipEnabled ? "使用gzip" : "取消gzip的设置"));
            client.setGzipEnabled(gzipEnabled);
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Each entry goes into the client's per-request headers and stays there for every later
     * request until it is replaced or removed.
     */
    public void addHeaders(Map<String, String> headers) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            client.setHeader(entry.getKey(), entry.getValue());
        }
    }

    /**
     * 添加所有请求都要携带的header
     */
    public void addCommonHeaders(Map<String, String> headers) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            client.setCommonHeader(entry.getKey(), entry.getValue());
        }
    }

    /**
     * 添加所有请求都要携带的header
     */
    public void addCommonHeader(String k, String v) {
        // Null or empty names are skipped. The value goes into a Hashtable, so a null value throws
        // NullPointerException.
        if (!TextUtils.isEmpty(k)) {
            client.setCommonHeader(k, v);
        }
    }

    public void setBaseUrl(String server) {
        this.baseUrl = server;
    }

    public void setMethod(String method) {
        if (null != client) {
            client.setMethod(method);
        }
    }

    /**
     * Wraps json under rootKey when rootKey is non-empty: rootKey "req" with {"id":3} sends
     * {"req":{"id":3}}. The request goes to baseUrl plus path with the client's current method,
     * POST unless changed. Any failure, whether from JSON, the network or a null json, is logged
     * and becomes a null result.
     */
    public String postJsonAndGetString(String path, String rootKey,
                                       JSONObject json) {

        assert baseUrl != null;

        ByteArrayOutputStream output = null;
        try {
            if (rootKey != null && rootKey.length() != 0) {
                JSONObject newJson = new JSONObject();
                newJson.put(rootKey, json);
                json = newJson;
            }

            output = new ByteArrayOutputStream();

            client.setHeader("Accept", "application/json");
            client.setHeader("Content-type", "application/json");
            String url = this.baseUrl + path;
            String req = json.toString();
            client.sendBytesTo(url, req.getBytes(), output);
            byte[] rspBytes = output.toByteArray();
            // Both the request and the reply use the platform default charset, since getBytes()
            // and new String(byte[]) are called without one.
            return new String(rspBytes);

        } catch (Exception e) {
            Logger.error(TAG, "[postJSONAndGetString] 调用 WCF Service 失败", e);
        } finally {
            if (null != output) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public JSONObject postJsonAndGetJson(String path, String rootKey,
                                         JSONObject json) throws JSONException {
        String rspJson = postJsonAndGetString(path, rootKey, json);
        // 请求服务器不成功，所以没有返回数据
        if (null == rspJson) {
            return null;
        }

        // A reply that is not a JSON object throws JSONException to the caller, whereas network
        // errors were already logged and turned into null.
        return new JSONObject(rspJson);
    }

    /**
     * Unlike postJsonAndGetString, network failures propagate as NetworkException and no root key
     * is applied; an empty path targets baseUrl itself. A null json still goes through the body
     * path via getBytesQuietly, so the request uses the client's method with no entity rather than
     * a GET.
     */
    public byte[] postJson(String path, JSONObject json) throws Exception {

        assert baseUrl != null;

        client.setHeader("Accept", "application/json");
        client.setHeader("Content-type", "application/json");

        String url = baseUrl;
        if (!TextUtils.isEmpty(path)) {
            url = baseUrl + path;
        }
        byte[] rspBytes;
        if (json != null) {
            String req = json.toString();
            rspBytes = client.postBytes(url, req.getBytes());
        } else {
            rspBytes = client.getBytesQuietly(url);
        }

        return rspBytes;
    }

    /**
     * Same flow as postJson but with a form content type. str is sent exactly as given, so the
     * caller must already have encoded it, for example "a=1&b=x%20y".
     */
    public byte[] postForm(String path, String str) {

        assert baseUrl != null;

        client.setHeader("Accept", "application/json");
        client.setHeader("Content-type", "application/x-www-form-urlencoded");

        String url = baseUrl;
        if (!TextUtils.isEmpty(path)) {
            url = baseUrl + path;
        }
        byte[] rspBytes;
        if (str != null) {
            String req = str.toString();
            rspBytes = client.postBytes(url, req.getBytes());
        } else {
            rspBytes = client.getBytesQuietly(url);
        }

        return rspBytes;
    }

    /**
     * 通过get方式获取返回值
     *
     * @param params 传入需要get的值
     * @throws Exception
     */
    public byte[] get(Map<String, String> params) throws Exception {

        assert baseUrl != null;

        String url = baseUrl;

        if (params != null) {
            url = appendParams(baseUrl, params);
        }

        // Sent through doRequest, so this is a GET unless the client's method is "DELETE".
        byte[] rspBytes = client.getBytes(url);

        return rspBytes;
    }

    /**
     * 给URL追加参数
     *
     * @param url
     * @param map
     */
    private String appendParams(String url, Map<String, String> map) {
        if (map != null && map.size() > 0) {
            StringBuilder sb = new StringBuilder(url);
            if (sb.indexOf("?") == -1) {
                sb.append("?");
            } else {
                sb.append("&");
            }

            Iterator<String> it = map.keySet().iterator();
            String key;
            while (it.hasNext()) {
                key = it.next();
                sb.append(encodeParam(key) + "=" + encodeParam(map.get(key)) + "&");
            }

            // Each entry ends with "&", so the loop always leaves exactly one to trim.
            if (sb.toString().endsWith("&")) {
                // 如果最后一个字符为& ,就去掉
                sb.deleteCharAt(sb.length() - 1);
            }

            url = sb.toString();

            System.out.println("url=" + url);
        }

        return url;
    }

    /**
     * A null key or value is first turned into the text "null" by String.valueOf, then
     * form-encoded in UTF-8, so a space becomes "+" and "&" becomes "%26".
     */
    private static String encodeParam(String s) {
        try {
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(s);
        }
    }

    public String postJsonAsString(String path, JSONObject json)
            throws Exception {
        byte[] rspBytes = postJson(path, json);
        // Decodes with the platform default charset. postJson returns an empty array, not null,
        // when the reply has no body, so that case gives an empty string.
        return new String(rspBytes);
    }

    public String postFormAsString(String path, String str) {
        byte[] rspBytes = postForm(path, str);
        return new String(rspBytes);
    }

    /**
     * 通过get方式获取字符串
     *
     * @param map 传入需要get的值
     * @throws Exception
     */
    public String getAsString(Map<String, String> map) throws Exception {
        byte[] rspBytes = get(map);
        return new String(rspBytes);
    }

    public JSONObject postJsonAsObject(String path, JSONObject json)
            throws Exception {
        String rspJson = postJsonAsString(path, json);

        try {
            // A reply that is not a JSON object is reported as NetworkException with
            // JSON_PARSE_ERROR, carrying the raw reply text in its message.
            return new JSONObject(rspJson);
        } catch (JSONException e) {
            throw new NetworkException(
                    NetworkException.JSON_PARSE_ERROR,
                    e,
                    "Failed to convert response to JSONObject: Resp = "
                            + rspJson);
        }
    }

    public Object postJsonAsValue(String path, JSONObject json)
            throws Exception {
        String rspJson = postJsonAsString(path, json);
        try {
            // Accepts any top-level JSON value, so the result may be a JSONObject, JSONArray,
            // String, Number, Boolean or JSONObject.NULL.
            return new JSONTokener(rspJson).nextValue();
        } catch (JSONException e) {
            throw new NetworkException(
                    NetworkException.JSON_PARSE_ERROR,
                    e,
                    "Failed to convert response to JSONO Value: Resp = "
                            + rspJson);
        }
    }

    public <T> List<T> getListByResultCode(Class<T> clazz,
                                           Map<String, String> map) throws Exception {

        String rspJson = getAsString(map);

        JSONObject rsp = new JSONObject(rspJson);
        int resultCode = -1;
        Object o = null;
        // An exact "resultCode" key is preferred. Otherwise every key is compared
        // case-insensitively and, because the loop never stops early, the last match wins, for
        // example "ResultCode".
        if (rsp.has(NetworkConstants.KEY_RESULT_CODE)) {
            resultCode = rsp.getInt(NetworkConstants.KEY_RESULT_CODE);
        } else {
            Iterator it = rsp.keys();
            String key;
            while (it.hasNext()) {
                key = (String) it.next();
                resultCode = key
                        .equalsIgnoreCase(NetworkConstants.KEY_RESULT_CODE) ? rsp
                        .getInt(key) : resultCode;
            }
        }
        // -1 stands for a missing field, so a reply that carries resultCode -1 is rejected the
        // same way.
        if (-1 == resultCode) {
            throw new RuntimeException("返回的数据格式不正确!，缺少"
                    + NetworkConstants.KEY_RESULT_CODE + "字段");
        }
        // Both 0 and 1 are accepted; any other code throws before datum is read.
        if (resultCode == 0 || 1 == resultCode) {
            if (rsp.has(NetworkConstants.KEY_DATUM)) {
                o = rsp.get(NetworkConstants.KEY_DATUM);
            } else {
                o = null;
            }
        } else {
            throw new RuntimeException("服务端处理错误");
        }

        // Only a JSON array under datum is mapped to clazz with fastjson; a missing datum or a
        // value of any other type gives an empty list.
        return o != null && o instanceof JSONArray ? JSON.parseArray(
                o.toString(), clazz) : Collections.<T>emptyList();
    }

    /**
     * Posts form to baseUrl and returns the items as JSON text. With resultCode, the callback gets
     * that code, 0 or 1 continues, and datum is returned as a string. Without it, Success and
     * StatusCode decide: on failure the callback gets 9001 or 401 if StatusCode is one of them,
     * then the call throws. On success the callback gets 0 and Data.Items is returned, so
     * {"Success":true,"Data":{"Items":[1]}} gives "[1]".
     */
    public String postForItems(String form,
                               ResultCallback callback) throws Exception {
        String rspJson = postFormAsString(null, form);
        JSONObject rsp = new JSONObject(rspJson);
        int resultCode = -1;
        if (rsp.has(NetworkConstants.KEY_RESULT_CODE)) {
            resultCode = rsp.getInt(NetworkConstants.KEY_RESULT_CODE);
        } else {
            // Unlike getListByResultCode, this scan stops at the first key that matches
            // case-insensitively.
            Iterator<String> it = rsp.keys();
            while (it.hasNext()) {
                String key = it.next();
                if (key.equalsIgnoreCase(NetworkConstants.KEY_RESULT_CODE)) {
                    resultCode = rsp.getInt(key);
                    break;
                }
            }
        }

        boolean success = false;
        int statusCode = -1;
        if (-1 == resultCode) {
            if (rsp.has(NetworkConstants.KEY_SUCCESS)) {
                success = rsp.getBoolean(NetworkConstants.KEY_SUCCESS);
            }
            if (rsp.has(NetworkConstants.KEY_STATUS_CODE)) {
                statusCode = rsp.getInt(NetworkConstants.KEY_STATUS_CODE);
            }
        }

        String items;
        if (-1 == resultCode) {
            if (!success) {
                if (9001 == statusCode) {
                    if (callback != null) {
                        callback.onResultCode(9001);
                    }
                } else if (401 == statusCode && callback != null) {
                    callback.onResultCode(401);
                }
                Logger.info("12345678", "返回的结果数据是:" + rspJson);
                throw new RuntimeException("返回的数据格式不正确!，缺少"
                        + NetworkConstants.KEY_RESULT_CODE + "字段");
            }
            if (callback != null) {
                callback.onResultCode(0);
            }
            if (!rsp.has(NetworkConstants.KEY_DATA)) {
                Logger.info("12345678", "返回的结果数据是:" + rspJson);
                throw new RuntimeException("返回的数据格式不正确!，缺少"
                        + NetworkConstants.KEY_DATA + "字段");
            }
            JSONObject data = rsp.getJSONObject(NetworkConstants.KEY_DATA);
            if (!data.has(NetworkConstants.KEY_ITEMS)) {
                Logger.info("12345678", "返回的结果数据是:" + rspJson);
                throw new RuntimeException("返回的数据格式不正确!，缺少"
                        + NetworkConstants.KEY_ITEMS + "字段");
            }
            items = data.get(NetworkConstants.KEY_ITEMS).toString();
        } else {
            if (callback != null) {
                callback.onResultCode(resultCode);
            }
            if (resultCode != 0 && 1 != resultCode) {
                Logger.info("12345678", "返回的结果数据是:" + rspJson);
                throw new RuntimeException("服务端处理错误");
            }
            if (!rsp.has(NetworkConstants.KEY_DATUM)) {
                Logger.info("12345678", "返回的结果数据是:" + rspJson);
                throw new RuntimeException("返回的数据格式不正确!，缺少"
                        + NetworkConstants.KEY_DATUM + "字段");
            }
            items = rsp.getString(NetworkConstants.KEY_DATUM);
        }
        return items;
    }

    /**
     * The url argument is sent as the form body to baseUrl, not used as an address. The reply must
     * carry errCode 0 and a data field. A missing errCode counts as -1 and throws with errMsg, or
     * with the default text when errMsg is absent.
     */
    public <T> List<T> getListFromData(Class<T> clazz, String url)
            throws Exception {
        String rspJson = postFormAsString(null, url);

        Logger.info(TAG, "从服务器得到的数据是:" + rspJson);
        JSONObject rsp = new JSONObject(rspJson);
        int errCode = -1;
        String errMsg = "为止的错误信息";
        Object dataObj = null;
        if (rsp.has("errCode")) {
            errCode = rsp.getInt("errCode");
        }

        if (rsp.has("errMsg")) {
            errMsg = rsp.getString("errMsg");
        }

        if (errCode == 0) {
            if (rsp.has("data")) {
                dataObj = rsp.get("data");
            } else {
                throw new RuntimeException("返回的数据格式不正确!，缺少data字段");
            }
        } else {
            throw new RuntimeException("服务端处理数据错误，错误码是: " + errCode
                    + ",错误描述是：" + errMsg);
        }

        // Only a JSON array under data becomes a list; JSON null or any other value gives an empty
        // list.
        return dataObj != null && dataObj instanceof JSONArray ? JSON.parseArray(
                dataObj.toString(), clazz) : Collections.<T>emptyList();
    }

    /**
     * Sends a GET with map as the query and expects the Success envelope. An empty reply returns
     * an empty list without calling the callback. Otherwise the callback receives StatusCode, or
     * -1 when it is absent, before Success is checked, so it learns the code even when the call
     * then throws.
     */
    public <T> List<T> getPagedList(Class<T> clazz, Map<String, String> map,
                                    ResultCallback callback) throws Exception {
        String rspJson = getAsString(map);

        if (TextUtils.isEmpty(rspJson))
            return Collections.<T>emptyList();

        JSONObject rsp = new JSONObject(rspJson);

        int statecode = -1;
        boolean flag = false;
        if (rsp.has(NetworkConstants.KEY_SUCCESS)) {
            flag = rsp.getBoolean(NetworkConstants.KEY_SUCCESS);
        }
        if (rsp.has(NetworkConstants.KEY_STATUS_CODE)) {
            statecode = rsp.getInt(NetworkConstants.KEY_STATUS_CODE);
        }
        if (null != callback) {
            callback.onResultCode(statecode);
        }

        if (!flag) {
            throw new RuntimeException("返回的数据格式不正确!，缺少"
                    + NetworkConstants.KEY_RESULT_CODE + "字段");
        }
        Logger.info(TAG, "请求的返回结果是:" + statecode);
		/* 这个Data是返回的真正数据了，返回的数据是 Items */
        Object itembObj = null;
        // When Data is present it must be a JSON object, and its Items a JSON array, or
        // getJSONObject and getJSONArray throw JSONException. A missing Data or Items gives an
        // empty list.
        if (rsp.has(NetworkConstants.KEY_DATA)) {
            JSONObject data = rsp.getJSONObject(NetworkConstants.KEY_DATA);

            // Read from the top level rather than from Data, and passed to onExtraInfo as a long,
            // but only when Data is present.
            if (rsp.has("LastModifiedAt")) {
                Map<String, Object> map1 = new HashMap<String, Object>();
                map1.put("LastModifiedAt", rsp.getLong("LastModifiedAt"));
                if (null != callback) {
                    callback.onExtraInfo(map1);
                }
            }

            if (data.has(NetworkConstants.KEY_ITEMS)) {
                itembObj = data.getJSONArray(NetworkConstants.KEY_ITEMS);
            } else {
                itembObj = null;
            }
        } else {
            itembObj = null;
        }


        return itembObj != null && itembObj instanceof JSONArray ? JSON
                .parseArray(itembObj.toString(), clazz) : Collections
                .<T>emptyList();
    }

    /**
     * Lets callers see the server's status codes and extra top-level values from postForItems and
     * getPagedList; both of those methods accept a null callback.
     */
    public static abstract interface ResultCallback {
        public abstract void onResultCode(int code);

        public abstract void onExtraInfo(Map<String, Object> map);
    }
}
