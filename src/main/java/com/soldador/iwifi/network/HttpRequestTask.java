/*
 * Runs one HTTP request and delivers the outcome to a ResultCallback. The constructor starts
 * CacheLoadThread, which reads any stored body for the request URL and returns it through
 * dispatchCachedText. Meanwhile run(), on whatever thread executes this Runnable, builds headers,
 * sends the request and keeps a 200 body in responseText. The body is then turned into objects by
 * the handler chain (dispatchSuccess) or by parseResponse (dispatchLegacy). Each result reaches
 * the callback through a dispatch method that either calls it directly or posts a small Runnable
 * to the main looper. buildHeaders must run before a POST or PUT body is built, since it sets
 * hasJsonBody.
 */
package com.soldador.iwifi.network;

import android.os.Handler;
import android.os.Looper;

import com.lorletec.android.lib.utils.ConfigCacheUtil;
import com.lorletec.android.lib.utils.Logger;
import com.lorletec.android.lib.utils.StringUtils;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.network.handler.HandlerChain;
import com.soldador.iwifi.network.handler.HandlerResult;
import com.soldador.iwifi.network.handler.ResponseContext;
import com.soldador.iwifi.network.callback.BaseCallback;
import com.soldador.iwifi.network.callback.CacheCallback;
import com.soldador.iwifi.network.callback.ResultCallback;
import com.soldador.iwifi.util.CommonUtils;
import com.soldador.iwifi.util.JsonUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HTTP请求执行任务
 * <br/>
 * Runnable的运行是一次网络请求执行
 * 网络请求会把参数，和返回的类型，搜集好，放到这里来
 * 然后新开一个线程读取HTTP请求结果并转化为它所需要的类型
 * <p>
 * 
 */
public class HttpRequestTask implements Runnable {

    /** 网络请求地址 */
    String url;

    /** 网络请求的HTTP方法 */
    String method;

    /** 返回值对应的Java类型 */
    private Class<?> responseClass = null;

    /** 参数 */
    private Map<String, Object> params;

    /** 回调 */
    ResultCallback callback;

    /**
     * Chooses the result path in run(): true sends the body through the handler chain, false
     * through parseResponse.
     */
    private boolean useNewParser = true;

    /**
     * Failure details left by executeWithRetry or executeRequest; run() uses the NETWORK_ERROR
     * message when errorMessage is null and the NETWORK_ERROR code when errorCode is 0.
     */
    private String errorMessage;
    private int errorCode;
    /**
     * Non-null only after a 200 response; run() skips the request when it is already set, so a
     * second run() only re-dispatches the stored body.
     */
    private String responseText; // 解析阶段原始字符串,供分发使用

    /**
     * Bound to the main looper; postToMain uses it to move callbacks onto the UI thread.
     */
    private Handler mainHandler;

    public HttpRequestTask(String url, String method, Class<?> responseClass, Map<String, Object> params, ResultCallback callback) {
        this.url = url;
        this.method = method;
        this.responseClass = responseClass;
        this.params = params;
        this.callback = callback;
        // Assigned before the cache thread starts because that thread may post a cache result
        // through this handler right away.
        mainHandler = new Handler(Looper.getMainLooper());
        startCacheLoad();
    }

    /**
     * Sends the request once (maxAttempts 1) and then reports the outcome. For example a 404
     * leaves responseText null, errorMessage null and errorCode 404, so the callback gets onFailed
     * with the NETWORK_ERROR message and code 404.
     */
    @Override
    public void run() {
        // Headers come first because buildHeaders also sets hasJsonBody, which decides whether a
        // POST or PUT body is sent as JSON or as multipart.
        Header[] headers = buildHeaders();
        if (responseText == null) {
            executeWithRetry(method, url, headers, 1);
        }
        if (responseText != null) {
            if (useNewParser) {
                // The fixed 200 becomes ResponseContext.size; it matches the status because only a
                // 200 response stores a body.
                dispatchSuccess(200, responseText);
            } else {
                dispatchLegacy(200, responseText);
            }
        } else {
            // A failure with nothing recorded, such as a body read that threw inside
            // readResponseBody and returned null, falls back to NETWORK_ERROR for both message and
            // code.
            String msg = errorMessage != null ? errorMessage : APIHttpConstants.HttpCode.NETWORK_ERROR.getMessage();
            int code = errorCode != 0 ? errorCode : APIHttpConstants.HttpCode.NETWORK_ERROR.getCode();
            dispatchFailure(msg, code);
        }
    }

    /**
     * The cache read runs on its own thread, concurrently with run(); its result reaches only
     * callbacks that implement CacheCallback.
     */
    private void startCacheLoad() {
        new CacheLoadThread(this).start();
    }

    /**
     * URL computed once by buildRequestUrl and reused as the cache key for both loading and
     * saving.
     */
    private String cachedUrl;

    /**
     * 构建请求的完整路径.
     *
     */
    synchronized String buildRequestUrl(String method, String url) {
        // Both the cache thread and the request thread call this, hence synchronized; after the
        // first call the stored value is returned whatever arguments are passed.
        if (this.cachedUrl != null) {
            // 缓存好了
            return cachedUrl;
        }

        // Only GET puts the parameters into the URL, so only the GET cache key includes them;
        // other methods use the url field alone. Example: url /a?x=1 with params {p=2} gives
        // /a?x=1&p=2, while url /a gives /a?p=2.
        if ("get".equals(method)) {
            String qs = URLEncodedUtils.format(getQueryParams(), HTTP.UTF_8);
            String realUrl;
            if (!StringUtils.isEmpty(qs)) {
                // 有查询参数，把参数拼出来
                realUrl = url;
                if (url.indexOf("?") != -1) {
                    realUrl = realUrl + "&" + qs;
                } else {
                    realUrl = realUrl + "?" + qs;
                }
            } else {
                // 用户没有查询参数，直接用url
                realUrl = url;
            }
            this.cachedUrl = realUrl;
        } else {
            this.cachedUrl = this.url;
        }
        return cachedUrl;
    }

    /** 状态更新的回调 */
    void onStatus(int code, String msg) {
    }

    // ---网络请求的参数--->>>>>

    /** 创建HTTP请求所需header. */
    protected Header[] buildHeaders() {
        // Starts from the user's stored header list. When any parameter value is a JSONObject or
        // JSONArray, a Content-Type application/json header is added and hasJsonBody is set. The
        // scan stops at the first such value and is skipped entirely when callback is null.
        List<Header> headerList = UserPrefs.getHeaderList();
        if (callback != null) {
            Map<String, Object> params = getParams();
            if (params != null) {
                for (String key : params.keySet()) {
                    if (params.get(key) instanceof JSONObject || params.get(key) instanceof JSONArray) {
                        headerList.add(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                        hasJsonBody = true;
                        break;
                    }
                }
            }
        }
        return headerList.toArray(new Header[headerList.size()]);
    }

    /**
     * Set only by buildHeaders; when true, executePostOrPut sends one JSON value as the body
     * instead of a multipart form.
     */
    private boolean hasJsonBody = false;

    /** 获取HTTP请求的参数. */
    private Map<String, Object> getParams() {
        return this.params;
    }

    /** 获取HTTP Body的参数, 在HTTP请求是GET时被忽略. */
    private Map<String, Object> getBodyParams() {
        // Body and query parameters are the same map; the HTTP method decides which of the two
        // uses it.
        return getParams();
    }

    /** 获取HTTP的查询字符串参数. */
    private List<BasicNameValuePair> getQueryParams() {
        List<BasicNameValuePair> queryList = new LinkedList<BasicNameValuePair>();
        return toNameValuePairs(getParams());
    }

    private List<BasicNameValuePair> toNameValuePairs(Map<String, Object> params) {
        List<BasicNameValuePair> retList = new LinkedList<BasicNameValuePair>();
        // A null or empty map yields an empty list, which formats to an empty query string, so the
        // URL stays unchanged.
        if (null != params && 0 < params.size()) {
            Iterator<Entry<String, Object>> entries = params.entrySet().iterator();
            while (entries.hasNext()) {
                Entry<String, Object> entry = (Entry<String, Object>) entries.next();
                // Values become text through String.valueOf, so a null value becomes the text null
                // and a JSONObject its JSON text.
                retList.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
            }
        }
        return retList;
    }

    private boolean shouldPrintLog() {
        boolean shouldPrint = true;
        if (callback instanceof BaseCallback) {
            shouldPrint = ((BaseCallback) callback).isPrintLog();
        }
        return shouldPrint;
    }

    private boolean shouldZipData() {
        boolean shouldZip = false;
        // Only a BaseCallback can turn on zipped reading; when on, executeRequest reads through
        // readResponseBody, which checks the first bytes for a GZIP header.
        if (callback instanceof BaseCallback) {
            shouldZip = ((BaseCallback) callback).isZipData();
        }
        return shouldZip;
    }

    /** query参数list --> map */
    private Map<String, Object> toParamMap(List<BasicNameValuePair> data) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Used when executeGetOrDelete hands post or put to executePostOrPut; a null or empty list
        // gives an empty map, and a repeated name keeps its last value.
        if (null == data || 0 >= data.size()) {
            return map;
        }

        for (BasicNameValuePair entry : data) {
            map.put(entry.getName(), entry.getValue());
        }
        return map;
    }

    // ---执行网络请求-->>>>
    /**
     * 执行网络请求
     *
     */
    private void executeWithRetry(String method, String url, Header[] headers, int maxAttempts) {
        // With maxAttempts 1, as run() passes, one exception ends the loop: errorMessage takes the
        // exception text and errorCode becomes REQUEST_EXCEPTION. A larger maxAttempts retries
        // without recording earlier errors and keeps only the last one.
        int attemptsDone = 0;
        while (attemptsDone < maxAttempts) {
            attemptsDone++;
            try {
                // get and delete carry parameters in the query string. Every other method,
                // unsupported ones included, goes to executePostOrPut, which sends anything but
                // post and put back to executeGetOrDelete to be rejected.
                if ("get".equals(method) || "delete".equals(method)) {
                    executeGetOrDelete(method, url, headers, getQueryParams());
                } else {
                    // post,put , multipart
                    executePostOrPut(method, url, headers, getBodyParams());
                }
                // A non-200 status does not throw, so it also ends the loop here, with errorCode
                // already set by executeRequest.
                break;
            } catch (Exception e) {
                if (attemptsDone < maxAttempts) {
                    // retry
                } else {
                    errorMessage = e.getMessage();
                    errorCode = APIHttpConstants.HttpCode.REQUEST_EXCEPTION.getCode();
                    break;
                }
            }
        }
    }

    private void executeGetOrDelete(String method, String url, Header[] headers, List<BasicNameValuePair> params) throws Exception {
        HttpUriRequest request = null;
        String qs = null;
        // The query is built here from the pairs rather than taken from buildRequestUrl, so a
        // DELETE also gets its parameters in the URL.
        if (params != null && params.size() > 0) {
            qs = URLEncodedUtils.format(params, HTTP.UTF_8);
        }
        String realUrl = url;
        if (StringUtils.isNotEmpty(qs)) {
            if (url.indexOf("?") != -1) {
                realUrl = url + "&" + qs;
            } else {
                realUrl = url + "?" + qs;
            }
        }

        // 生成请求
        if ("get".equals(method)) {
            request = new HttpGet(realUrl);
        } else if ("delete".equals(method)) {
            request = new HttpDelete(realUrl);
        } else if ("post".equals(method) || "put".equals(method)) {
            // post and put are handed to executePostOrPut.
            executePostOrPut(method, url, headers, toParamMap(params));
            return;
        } else {
            // A method that is none of get, delete, post or put is reported as a request failure.
            throw new IllegalArgumentException("Unsupported HTTP method: " + method);
        }
        request.setHeaders(headers);

        try {
            executeRequest(request);
        } catch (Exception e) {
            throw e;
        } finally {
            // Aborting in finally releases the connection after success or error; by then
            // executeRequest has already read the whole body into a string.
            if (null != request) {
                request.abort();
                request = null;
            }
        }

    }

    private void executePostOrPut(String method, String realUrl, Header[] headers, Map<String, Object> params) throws Exception {
        // request object
        HttpEntityEnclosingRequestBase request = null;

        // 生成请求
        if ("post".equals(method)) {
            request = new HttpPost(realUrl);
        } else if ("put".equals(method)) {
            request = new HttpPut(realUrl);
        } else {
            // Methods other than post and put go back to executeGetOrDelete, where get and delete
            // are sent and anything else throws IllegalArgumentException.
            executeGetOrDelete(method, realUrl, headers, toNameValuePairs(params));
            return;
        }

        request.setHeaders(headers);
        try {
            // A null map sends the request with no entity.
            if (null != params) {
                Iterator<Entry<String, Object>> entries = params.entrySet().iterator();
                // With hasJsonBody set, only the first JSONObject or JSONArray value in iteration
                // order becomes the UTF-8 body; the other parameters are not sent.
                if (hasJsonBody) {
                    while (entries.hasNext()) {
                        Entry<String, Object> entry = (Entry<String, Object>) entries.next();
                        Object object = entry.getValue();
                        if (object instanceof JSONObject || object instanceof JSONArray) {
                            String msg = object.toString();
                            StringEntity entity = new StringEntity(msg, HTTP.UTF_8);
                            entity.setContentEncoding(HTTP.UTF_8);
                            request.setEntity(entity);
                            break;
                        }
                    }
                } else {
                    // Without JSON values every entry becomes one multipart part: a File as an
                    // octet-stream file part, anything else as a UTF-8 text part from
                    // String.valueOf.
                    MultipartEntity entity = new MultipartEntity();
                    while (entries.hasNext()) {
                        Entry<String, Object> entry = (Entry<String, Object>) entries.next();
                        String key = entry.getKey();
                        Object value = entry.getValue();
                        if (value instanceof File) {
                            File v1 = (File) value;
                            FileBody fileBody = new FileBody(v1, "application/octet-stream");
                            entity.addPart(key, fileBody);
                        } else {
                            StringBody stringBody = new StringBody(String.valueOf(value), Charset.forName(HTTP.UTF_8));
                            entity.addPart(key, stringBody);
                        }
                    }
                    request.setEntity(entity);
                }
            }
            executeRequest(request);
        } catch (Exception e) {
            throw e;
        } finally {
            if (null != request) {
                request.abort();
                request = null;
            }
        }
    }

    private void executeRequest(HttpUriRequest request) throws IOException, ClientProtocolException, Exception {
        DefaultHttpClient client = null;
        try {
            // Both timeouts stay 0 unless the callback is a BaseCallback; HttpClientFactory
            // decides what those values mean.
            int connectTimeout = 0, sockectTimeout = 0;
            if (callback instanceof BaseCallback) {
                BaseCallback cb = (BaseCallback) callback;
                connectTimeout = cb.getConnectionTimeout();
                sockectTimeout = cb.getSokectTimeout();
            }
            client = HttpClientFactory.getClient(connectTimeout, sockectTimeout);
            Header[] hds = request.getAllHeaders();
            HttpResponse response = client.execute(request);

            Header[] allResHeaders = response.getAllHeaders();
            for (Header temp : allResHeaders) {
                if (temp != null && "Set-Cookie".equals(temp.getName())) {
                    temp.getValue();
                }
            }

            // Only status 200 stores a body. Any other status stores the code in errorCode and
            // clears errorMessage, and run() then reports it as a failure.
            if (response.getStatusLine().getStatusCode() == 200) {
                String json;
                // Zipped reading goes through readResponseBody, which detects GZIP from the bytes
                // themselves; otherwise EntityUtils decodes the entity as UTF-8.
                if (shouldZipData()) {
                    // 支持GZip
                    json = readResponseBody(response, HTTP.UTF_8);
                } else {
                    json = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                }
                this.responseText = json;
            } else {
                String json = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                Logger.debug("resss", json);
                this.errorCode = response.getStatusLine().getStatusCode();
                this.errorMessage = null;
            }
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                // Clients that HttpClientFactory reports as shared stay open, and any other client
                // is shut down here. Errors during shutdown are ignored so they cannot replace the
                // request's result.
                if (client != null && !HttpClientFactory.isSharedClient(client)) {
                    HttpClientFactory.shutdownClient(client);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /** 获取responseBody */
    private String readResponseBody(HttpResponse response, String lastCharSet) {
        BufferedInputStream bis = null;
        InputStreamReader isr = null;
        InputStream inputStream = null;
        String json = null;
        try {
            // Any exception while reading is logged and leaves json null, which run() then reports
            // as a failure.
            inputStream = response.getEntity().getContent();
            bis = new BufferedInputStream(inputStream);
            // mark(2) lets the two peeked bytes be read again after reset, so the GZIP or plain
            // reader starts from the first byte of the body.
            bis.mark(2);
            // 取前两个字节
            byte[] header = new byte[2];
            int result = bis.read(header);
            // reset输入流到开始位置
            bis.reset();
            // 判断是否是GZIP格式 (魔数 0x1f 0x8b)
            int headerData = readBigEndianShort(header);
            // 0x1f and 0x8b combine as 0x1f * 256 + 0x8b = 7936 + 139 = 8075; result is -1 only
            // when the stream is already at its end.
            if (result != -1 && headerData == 8075) {
                inputStream = new GZIPInputStream(bis);
            } else {
                inputStream = bis;
            }

            isr = new InputStreamReader(inputStream, lastCharSet);
            // The body is read in 100-character chunks until read returns -1.
            char[] data = new char[100];
            int readSize;
            StringBuffer sb = new StringBuffer();
            while ((readSize = isr.read(data)) > 0) {
                sb.append(data, 0, readSize);
            }
            json = sb.toString();
        } catch (Exception e) {
            Logger.error("HttpAPI exception", "", e);
        } finally {
            CommonUtils.closeQuietly(isr);
            CommonUtils.closeQuietly(bis);
            CommonUtils.closeQuietly(inputStream);
        }
        return json;
    }

    private int readBigEndianShort(byte[] header) {
        // The first byte keeps its sign and moves into the high half, while the second is masked
        // to 0..255; a first byte of 0x80 or above gives a negative value.
        return (header[0] << 8) | (header[1] & 0xFF);
    }

    /** 是否UI线程中回调 */
    public boolean isCallbackOnUiThread() {
        // Callbacks that are not BaseCallback are called on the main thread by default.
        boolean isOnUIThread = true;
        if (callback instanceof BaseCallback) {
            isOnUIThread = ((BaseCallback) callback).isCallBackOnUIThread();
        }
        return isOnUIThread;

    }

    private void dispatchSuccess(int size, String responseText) {
        // The handler chain gets the target type, callback, size and raw body through the context
        // and reports through the HandlerResult. The result starts unsuccessful with a placeholder
        // message, so if the chain never marks it successful, the callback gets onFailed with that
        // message and the chain's code.
        ResponseContext context = new ResponseContext();
        context.targetType = this.responseClass;
        context.callback = this.callback;
        context.size = size;
        context.body = responseText;

        HandlerResult result = new HandlerResult();
        result.success = false;
        result.data = responseText;
        result.message = "还没有进行任何的处理";

        // Bodies longer than 1024 characters are logged in two pieces: the first 1024 characters,
        // then the rest.
        if (responseText != null && responseText.length() > 1024) {
            Logger.debug("response", "返回的数据1是:" + responseText.substring(0, 1024));
            Logger.debug("response", "返回的数据2是:" + responseText.substring(1024));
        } else {
            Logger.debug("response", "返回的数据是:" + responseText);
        }


        com.soldador.iwifi.network.handler.ResponseHandler chain = HandlerChain.getChain();
        chain.handle(context, result);

        if (result.success) {
            // A List result goes to onSuccess(list, count, status). The count is the handler's
            // defaultPageSize when it differs from JsonUtil.DEFAULT_INT, else the handler's count
            // when positive, else the list size; for example 7 items with count 0 report 7.
            if (result.data != null && result.data instanceof List) {
                List tempDataList = (List) result.data;
                if (result.defaultPageSize != JsonUtil.DEFAULT_INT) {
                    dispatchListResult(tempDataList, result.defaultPageSize, result.code);
                } else {

                    int cnt = 0;
                    if (result.count > 0) {// 使用返回的分页标识
                        cnt = result.count;
                    } else if (tempDataList != null) {
                        cnt = tempDataList.size();
                    }

                    dispatchListResult(tempDataList, cnt, result.code);
                }
            } else {
                dispatchObjectResult(result.data, result.code);
            }

            // The raw body, not the parsed object, is stored under the request URL, so a later
            // CacheLoadThread parses it again with parseResponse.
            if (shouldSaveCache()) {
                ConfigCacheUtil.setUrlCache(LorletecApplication.getInstance(), responseText, buildRequestUrl(this.method, this.url));
            }
        } else {
            // 处理整体的失败
            dispatchFailure(result.message, result.code);
        }
        // onStatus runs after both success and failure, with the chain's final code and message.
        onStatus(result.code, result.message);
    }

    @Deprecated
    private void dispatchLegacy(int size, String responseText) {
        try {
            // convert holds the object, the status and the page count, in that order, as built by
            // parseResponse.
            Object[] convert = parseResponse(responseText, size);
            Object retObj = convert[0];

            // A null object, including one left by an exception inside parseResponse, becomes a
            // REQUEST_EXCEPTION failure through the catch below. Callbacks that are not posted run
            // inside this try, so an exception they throw also turns into that failure.
            if (retObj == null) {
                throw new Exception("convert return data is null");
            }

            int status = (Integer) convert[1];
            int count = (Integer) convert[2];

            boolean responseTextNotNull = false;
            if (retObj instanceof List) {
                List list = (List) retObj;
                if (list.size() > 0) {
                    responseTextNotNull = true;
                }

                // Paging count: the server's Count when positive, else the list size.
                int cnt = 0;
                if (count > 0) {// 使用返回的分页标识
                    cnt = count;
                } else if (list != null) {
                    cnt = list.size();
                }
                dispatchListResult(list, cnt, status);
            } else {
                if (retObj != null) {
                    responseTextNotNull = true;
                }
                dispatchObjectResult(retObj, status);
            }

            // 成功了，把当前的缓存保存
            if (shouldSaveCache() && responseTextNotNull) {
                // Only a non-empty list or a non-null object leads to a write, so an empty list
                // result is never stored here.
                ConfigCacheUtil.setUrlCache(LorletecApplication.getInstance(), responseText, buildRequestUrl(this.method, this.url));
            }
        } catch (Exception e) {
            e.printStackTrace();
            dispatchFailure(APIHttpConstants.HttpCode.REQUEST_EXCEPTION.getMessage(), APIHttpConstants.HttpCode.REQUEST_EXCEPTION.getCode());
        }
    }

    // 0:obj,1:errcode,2:count
    private Object[] parseResponse(String responseText, int status) {
        // Returns {object, status, count}. Status starts as the passed value and count as 0. An
        // exception leaves what was set so far, with the object still null.
        Object[] convert = new Object[] { null, status, 0 };
        try {
            Class<?> clz = responseClass;
            Object result = null;
            Object json = null;
            int errCode = status;
            int count = 0;

            // A BaseCallback may parse the text itself. A returned Class replaces responseClass as
            // the target type, and any other non-null value is returned at once as the object,
            // with the starting status and count 0.
            if (callback instanceof BaseCallback) {
                result = ((BaseCallback) callback).convertData(responseText);
                if (result != null) {
                    if (result instanceof Class<?>) {
                        clz = (Class<?>) result;
                        result = null;
                    } else {
                        // 直接返回数据
                        convert[0] = result;
                        return convert;
                    }
                }
            }

            // 根据返回的数据类型不同，取出status和json串
            if (responseText.startsWith("[")) {// JSONArray
                json = new JSONArray(responseText);
            } else if (responseText.startsWith("{")) {// Jsonobject
                JSONObject jsonObject = new JSONObject(responseText);
                // The status is read from errCode, then code, then resultcode; the first present
                // field wins, and without any of them the passed status stays.
                if (jsonObject.has("errCode")) {
                    errCode = jsonObject.getInt("errCode");
                } else if (jsonObject.has("code")) {
                    errCode = jsonObject.getInt("code");
                } else if (jsonObject.has("resultcode")) {
                    errCode = jsonObject.getInt("resultcode");
                }
                // 返回接口status值
                convert[1] = errCode;
                // With Object or String as the target type, the whole text is returned unchanged.
                if (clz == Object.class || clz == String.class) {
                    // 需要直接把整体内容作为结果集
                    result = responseText;
                } else if (jsonObject.has("data")) {// 最常用的是数据放在data字段中
                    Object dataObject = jsonObject.get("data");
                    // Example: {"code":0,"data":{"Items":[...],"Count":42}} yields status 0, count
                    // 42 and a list built from Items. When Items is not an array, the whole data
                    // value is converted instead.
                    Object items = JsonUtil.getValueFrom(dataObject, "Items");
                    if (items != null && items instanceof JSONArray) {
                        json = items;
                        // 获得分页标志
                        count = JsonUtil.getIntFrom(dataObject, "Count");
                        // 返回值中的count
                        convert[2] = count;
                    } else {
                        json = dataObject;
                    }

                } else if (jsonObject.has("body")) {
                    // 或者数据放在body字段中
                    json = jsonObject.get("body");
                } else {
                    json = jsonObject;
                }
            }

            // 把json转化为需要的对象
            if (result != null) {
                convert[0] = result;
            } else {
                convert[0] = convertObject(json, clz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convert;
    }

    void dispatchCachedText(String cachedText) {
        try {
            // Cached text is parsed with status 0 and only the object is passed on. Exceptions are
            // dropped, so a cache read never reaches the callback as a failure; text that fails to
            // parse arrives as a null object.
            Object[] cachedConvert = parseResponse(cachedText, 0);
            Object cachedRet = cachedConvert[0];
            dispatchCacheResult(cachedRet);
        } catch (Exception e) {
        }
    }

    private void postToMain(Runnable run) {
        // Posted runnables run on the main thread in the order they were posted.
        mainHandler.post(run);
    }

    public void dispatchCacheResult(Object retObj) {
        // Only a CacheCallback receives cached data: a List goes to the list form of
        // onCacheSuccess, and anything else, null included, to the object form.
        if (retObj instanceof List) {
            final List list = (List) retObj;
            if (callback instanceof CacheCallback) {
                if (isCallbackOnUiThread()) {
                    postToMain(new CacheListRunnable(this, list));
                } else {
                    ((CacheCallback) callback).onCacheSuccess(list);
                }
            }
        } else {
            if (callback instanceof CacheCallback) {
                if (isCallbackOnUiThread()) {
                    postToMain(new CacheObjectRunnable(this, retObj));
                } else {
                    ((CacheCallback) callback).onCacheSuccess(retObj);
                }
            }
        }
    }

    /** 通知主界面，返回结果是Map */
    public void dispatchMapResult(final Map<Integer, List<Object>> data, final int size) {
        // Same threading rule as the other dispatch methods: posted to the main thread unless the
        // callback opts out; a null callback gets nothing.
        if (callback != null) {
            if (isCallbackOnUiThread()) {
                postToMain(new MapSuccessRunnable(this, data, size));
            } else {
                callback.onSuccess(data, size);
            }
        }
    }

    /** 通知主界面，返回结果是Object */
    public void dispatchObjectResult(final Object data, final int status) {
        if (callback != null) {
            if (isCallbackOnUiThread()) {
                postToMain(new ObjectSuccessRunnable(this, data, status));
            } else {
                callback.onSuccess(data, status);
            }
        }
    }

    /** 通知主界面，返回结果是List */
    public void dispatchListResult(final List<Object> data, final int count, final int status) {
        // The count here is the paging value chosen by dispatchSuccess or dispatchLegacy, not
        // necessarily the list size.
        if (callback != null) {
            if (isCallbackOnUiThread()) {
                postToMain(new ListSuccessRunnable(this, data, count, status));
            } else {
                callback.onSuccess(data, count, status);
            }
        }
    }

    /** 通知主界面，返回结果是失败 */
    public void dispatchFailure(final String errorMsg, final int errorCode) {
        // Failures follow the same rule, so a callback gets onFailed on the same kind of thread as
        // onSuccess.
        if (callback != null) {

            if (isCallbackOnUiThread()) {
                postToMain(new FailureRunnable(this, errorMsg, errorCode));
            } else {
                callback.onFailed(errorMsg, errorCode);
            }
        }
    }

    protected boolean shouldSaveCache() {
        // Saving needs a CacheCallback whose needSaveCache returns true; any other callback never
        // causes a write.
        if (callback instanceof CacheCallback) {
            return ((CacheCallback) callback).needSaveCache();
        }
        return false;
    }

    private Object convertObject(Object json, Class clz) {
        Object result = null;
        // With a concrete target class, fastjson parses a JSONObject into one instance and a
        // JSONArray into a List of that class; any other json value gives null. With no class, or
        // a JSON type as target, the org.json value is returned unchanged.
        if (clz != null && clz != JSONObject.class && clz != JSONArray.class) {
            if (json instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) json;
                result = com.alibaba.fastjson.JSON.parseObject(jsonObject.toString(), clz);

            } else if (json instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) json;
                result = com.alibaba.fastjson.JSON.parseArray(jsonArray.toString(), clz);
            }
        } else {
            result = json;
        }
        return result;
    }

}
