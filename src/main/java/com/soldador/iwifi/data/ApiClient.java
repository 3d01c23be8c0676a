/*
 * Builds and dispatches the app's HTTP requests. Most methods put their parameters into a map and
 * pass it to buildSignedUrl. That method joins the map into a query string, AES-encrypts it
 * through the security helper, URL-encodes the result, adds a timestamp in seconds, and appends a
 * signature over the relative path. The caller then either returns the signed URL or hands it to
 * enqueueRequest, which submits an HttpRequestTask to HttpThreadPool. Other methods build plain,
 * unsigned URLs for the local wifidog gateway, the stat endpoint, a geocoding service or fixed
 * listing paths. User id, MAC, token and version come from UserPrefs through the application
 * singleton, so that instance must exist before these methods run.
 */
package com.soldador.iwifi.data;

import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.lorletec.android.lib.security.LuluyouSecurityUtils;
import com.lorletec.android.lib.utils.Logger;
import com.lorletec.android.lib.utils.NetworkUtils;
import com.lorletec.android.lib.utils.StringUtils;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.network.HttpRequestTask;
import com.soldador.iwifi.network.HttpThreadPool;
import com.soldador.iwifi.network.SyncHttpClientUtil;
import com.soldador.iwifi.network.callback.BaseCallback;
import com.soldador.iwifi.network.callback.ResultCallback;
import com.soldador.iwifi.util.CommonUtils;
import com.soldador.iwifi.util.WifiUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every member is static and there is no instance state. Each call reads its inputs again from its
 * arguments, UserPrefs, the application instance and the clock, so calls from different threads
 * share nothing built here.
 */
public class ApiClient {

    // ----------- Method requests----------- 
        public static final String METHOD_GET = "get";
        /**
         * Every request method in this file passes METHOD_GET. These lowercase strings are what
         * HttpRequestTask receives as its method argument.
         */
        public static final String METHOD_POST = "post";
        public static final String METHOD_PUT = "put";
        public static final String METHOD_DELETE = "delete";
    // ---------------------------------------

    // action 定义
    public final static String APP_INSTALL = "app_install";
    /**
     * Values sent as the act query parameter of the stat URL by requestAction and
     * requestActionWithParam. ALIVE is also used directly by buildAliveUrl.
     */
    public final static String APP_OPEN = "app_open";
    public final static String APP_CONN = "app_conn";
    public final static String APP_AUTH = "app_auth";
    public final static String BIND_MAC = "bind_mac";
    public final static String APP_OPEN_PROMOTION = "app_open_promotion";
    public final static String ALIVE = "alive";
    public final static String NETWORK_TAG = "NetworkTag";
    public final static String DISCOVER_TAG = "DiscoverTag";
    public final static String NEARBY_TAG = "NeaybyTag";
    public final static String MORE_TAG = "MoreTag";
    public final static String RECOMMEND_BUTTON = "RecommendButton";
    public final static String FEED_BUTTON = "FeedButton";
    public final static String SHOP_DETAIL_VIEW = "ShopDetailView";
    public final static String SHOP_ACTIVITY_DETAIL_VIEW = "ShopActivityDetailView";

    public final static int ZERO = 0;
    public final static int ONE = 1;
    public final static int TWO = 2;
    public final static int THREE = 3;
    public final static int FOUR = 4;
    public final static int FIVE = 5;

    /**
     * Tag for most debug logs in this class. buildShareActivityUrl and buildLocationReportUrl log
     * under the literal tag "share" instead.
     */
    static final String LOG_TAG = ApiClient.class.getSimpleName();

    protected static BaseCallback DEFAULT_CALLBACK = new VerboseRequestCallback();

    /**
     * This is the asynchronous path used by every request method here. The task carries the URL,
     * method, expected result class, optional query map and callback to the shared pool, and the
     * method returns at once. Results and errors therefore reach the caller only through the
     * callback, never as a return value.
     */
    private static void enqueueRequest(String url, String method, Class<?> clazz, Map<String, Object> queryMap, ResultCallback callback) {
        HttpThreadPool.submit(new HttpRequestTask(url, method, clazz, queryMap, callback));
    }

    private static Object executeRequest(String url, String method, Class<?> clazz, Map<String, Object> queryMap, ResultCallback callback) {
        return SyncHttpClientUtil.requestSync(url, method, clazz, queryMap, callback);
    }

    /**
     * Public entry for callers that hold a BaseCallback. The cast to ResultCallback throws
     * ClassCastException on the caller's thread when a non-null callback does not also implement
     * ResultCallback. In that case nothing is submitted to the pool.
     */
    public static void enqueueWithCallback(String url, String method, Class<?> clazz, Map<String, Object> queryMap, BaseCallback callback) {
        enqueueRequest(url, method, clazz, queryMap, (ResultCallback) callback);
    }

    /**
     * Produces the encrypted, URL-encoded data value for the hand-signed phone and login requests.
     * The plain text is phone=P&mac=M, with &code=C added only for a non-empty code, so the result
     * is phone=P&mac=M&code=C. Returns null if AESOperation returns null or throws; the exception
     * is caught and only logged.
     */
    private static String encryptPhoneParams(String phone, String mac, String promotionCode) {

        StringBuilder requstBuilder = new StringBuilder();
        requstBuilder.append("phone=" + phone).append("&mac=" + mac);

        // A null or empty code is left out entirely instead of being sent as an empty code= pair.
        if (!TextUtils.isEmpty(promotionCode))
            requstBuilder.append("&code=" + promotionCode);

        Logger.debug(LOG_TAG, "原始内容是:" + requstBuilder.toString());

        String eData = null;

        try {
            // The second argument 0 is passed unchanged to AESOperation and getSign everywhere in
            // this file.
            eData = LuluyouSecurityUtils.getInstance(LorletecApplication.getInstance()).AESOperation(requstBuilder.toString(), 0);

            if (eData != null) {

                Logger.debug(LOG_TAG, "AES encrypted content=" + eData);

                // The encrypted text goes straight into a query parameter. Without encoding,
                // reserved characters such as + or & would change or split the data value.
                eData = URLEncoder.encode(eData, "UTF-8");
                Logger.debug(LOG_TAG, "urlencoded content=" + eData);
            }
        } catch (Exception e) {

            Logger.debug(LOG_TAG, "数据处理失败");
        }

        return eData;
    }

    /**
     * Shared signing step for most requests. It joins every entry as key=value&, drops the
     * trailing &, then encrypts and URL-encodes that text. It then rebuilds the builder as
     * apiPath?data=ENC&ts=SECONDS and returns that text plus &sign=SIG, where SIG is computed over
     * exactly the path and query built so far. Returns null for a null or empty map, an empty
     * path, or an encryption step that throws or yields null or empty text.
     */
    private static String buildSignedUrl(Map<String, String> paramsMap, String apiPath) {

        // This guard returns before any encryption or signing takes place.
        if ((paramsMap == null) || (paramsMap.size() == 0) || TextUtils.isEmpty(apiPath)) {
            return null;
        }

        // Whole seconds are taken once, before encryption, and the same value ends up in the
        // signed text. For example, 12,345,678 ms gives ts=12345.
        long ts = System.currentTimeMillis() / 1000;

        StringBuilder builder = new StringBuilder();

        // HashMap gives no fixed iteration order, so the key=value pairs inside the encrypted text
        // may not follow insertion order. The signature is taken later over the encrypted blob,
        // not over this plain text.
        Iterator<String> iterator = paramsMap.keySet().iterator();

        while (iterator.hasNext()) {

            String key = iterator.next();
            // Values are appended as they are, without URL-encoding, because only the encrypted
            // result is encoded later. A value that itself contains & or = is joined into the
            // plain text unchanged.
            builder.append(key + "=" + paramsMap.get(key) + "&");
        }

        // Each entry adds one trailing &, and the map is known to be non-empty, so exactly one &
        // is removed. For example, {user_id=5} gives user_id=5& and then user_id=5.
        if (builder.toString().endsWith("&")) {
            builder.deleteCharAt(builder.length() - 1);
        }

        Logger.debug(LOG_TAG, "原始内容是:" + builder.toString());

        String eData = null;

        try {
            eData = LuluyouSecurityUtils.getInstance(LorletecApplication.getInstance()).AESOperation(builder.toString(), 0);

            if (eData != null) {

                Logger.debug(LOG_TAG, "AES encrypted content=" + eData);

                eData = URLEncoder.encode(eData, "UTF-8");
                Logger.debug(LOG_TAG, "urlencoded content=" + eData);
            }
        } catch (Exception e) {

            Logger.debug(LOG_TAG, "数据处理失败");
        }

        // TextUtils.isEmpty treats both a null result (encryption threw or returned null) and an
        // empty one as failure. Either way the method falls through to return null.
        if (!TextUtils.isEmpty(eData)) {

            // The builder is reused. Clearing it removes the plain text, so the returned string
            // holds only the encrypted form.
            builder.delete(0, builder.length());
            builder.append(apiPath + "?");
            builder.append("data=" + eData);
            builder.append("&ts=" + ts);

            Logger.debug(LOG_TAG, "content path=" + builder.toString());

            // The signature input is the relative path and query without the base URL. The
            // returned sign value is appended without URL-encoding.
            String signed = LuluyouSecurityUtils.getInstance(LorletecApplication.getInstance()).getSign(builder.toString(), 0);
            Logger.debug(LOG_TAG, "签名后的数据是:" + signed);

            return (builder.toString() + "&sign="+ signed);
        }
        return null;
    }

    /**
     * Builds the signed path by hand instead of through buildSignedUrl, because the encrypted data
     * comes from encryptPhoneParams. The field order still matches buildSignedUrl's output, for
     * example /v1/phone_number.json?data=X&ts=T&sign=S.
     */
    public static void requestPhoneNumberV1(String phone, String mac, int deviceType, boolean isSend, ResultCallback callback) {

        long ts = System.currentTimeMillis() / 1000;
        StringBuilder builder = new StringBuilder();
        
        String eDataString = encryptPhoneParams(phone, mac, null);
        builder.append("/v1/phone_number.json?");
        builder.append("data=" + eDataString);
        builder.append("&ts=" + ts);

        Logger.debug(LOG_TAG, "content path=" + builder.toString());
        String signed = LuluyouSecurityUtils.getInstance(LorletecApplication.getInstance()).getSign(builder.toString(), 0);
        Logger.debug(LOG_TAG, "签名后的数据是:" + signed);

        // The base URL is prepended only after signing, so the signature covers just the relative
        // part.
        enqueueRequest(ApiUrls.API_BASE_URL + builder.toString() + "&sign=" + signed, METHOD_GET, JSONObject.class, null, callback);
    }

    /**
     * Unlike V1, these parameters go through buildSignedUrl, and isSend is encoded as is_voice, 1
     * for true and 0 for false. The request is queued only when signing succeeds; otherwise the
     * callback is never called.
     */
    public static void requestPhoneNumberV2(String phone, String mac, int deviceType, boolean isSend, ResultCallback callback) {

        Map<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("phone", phone);
        paramsMap.put("mac", mac);
        paramsMap.put("is_voice", isSend ? "1" : "0");

        String apiPath = "/v2/phone_number.json";

        String signedPath = buildSignedUrl(paramsMap, apiPath);

        if (StringUtils.isNotEmpty(signedPath)) {
            enqueueRequest(ApiUrls.API_BASE_URL + signedPath, METHOD_GET, JSONObject.class, null, callback);
        }
    }

    /**
     * Uses the same hand-built signing as requestPhoneNumberV1. The only difference is that a
     * non-empty promotion code is added inside the encrypted text as code=.
     */
    public static void requestUserLogin(String phone, String mac, String promotionCode, ResultCallback callback) {

        long ts = System.currentTimeMillis() / 1000;
        StringBuilder builder = new StringBuilder();

        // The promotion code is encrypted along with phone and mac, never sent as a visible query
        // field.
        String eDataString = encryptPhoneParams(phone, mac, promotionCode);
        builder.append("/v1/user_login.json?");
        builder.append("data=" + eDataString);
        builder.append("&ts=" + ts);

        Logger.debug(LOG_TAG, "content path=" + builder.toString());
        String signed = LuluyouSecurityUtils.getInstance(LorletecApplication.getInstance()).getSign(builder.toString(), 0);
        Logger.debug(LOG_TAG, "签名后的数据是:" + signed);

        enqueueRequest(ApiUrls.API_BASE_URL + builder.toString() + "&sign=" + signed, METHOD_GET, JSONObject.class, null, callback);
    }

    public static void requestWifidogOnline(String gatewayAddress, String tokendId, ResultCallback callback) {

        StringBuilder builder = new StringBuilder("http://" + gatewayAddress);
        builder.append(":2060/wifidog/online" + "?token=" + tokendId);
        builder.append("&isapp=1");

        Logger.debug(LOG_TAG, "请求地址是:" + builder.toString());
        enqueueRequest(builder.toString(), METHOD_GET, JSONObject.class, null, callback);
    }

    /**
     * Nothing is sent, and the callback is not called, unless both coordinates are non-empty.
     * area_id is added only for a non-empty cityId, and all=1 only when isNearBy is true. For
     * example, X=1, Y=2, cityId 7 with isNearBy gives ?x=1&y=2&area_id=7&all=1.
     */
    public static void requestStoresByLocation(String X, String Y, Class<?> clazz, ResultCallback callback, boolean isNearBy, String cityId) {

        StringBuilder builder = new StringBuilder(ApiUrls.nearbyStoreUrl);

        if (StringUtils.isNotEmpty(X) && StringUtils.isNotEmpty(Y)) {

            builder.append("?x=" + X);
            builder.append("&y=" + Y);

            if (StringUtils.isNotEmpty(cityId)) {
                builder.append("&area_id=" + cityId);
            }

            if (isNearBy) {
                builder.append("&all=1");
            }

            Logger.debug(LOG_TAG, "请求的地址是:" + builder.toString());
            enqueueRequest(builder.toString(), METHOD_GET, clazz, null, callback);
        }
    }

    /**
     * Stat ping with no caller callback: an empty action is logged and dropped. The gateway
     * argument is appended verbatim after &, so it is expected to be a ready key=value fragment;
     * for example, gw=x gives ?act=app_open&gw=x. The response goes to a new BindMacCallback.
     */
    public static void requestAction(String action, String gateway) {

        StringBuilder builder = new StringBuilder(ApiUrls.statBaseUrl);

        if (TextUtils.isEmpty(action)) {
            Logger.debug(LOG_TAG, "action为空,请确认");

            return;
        }

        builder.append("?act=" + action);

        if (StringUtils.isNotEmpty(gateway)) {
            builder.append("&" + gateway);
        }

        enqueueRequest(builder.toString(), METHOD_GET, String.class, null, new BindMacCallback());
    }

    /**
     * Works like requestAction, but param is appended after & without an emptiness check. The
     * response goes to the data package's own ResultCallback class, which is written out in full
     * so it does not resolve to the imported network ResultCallback type.
     */
    public static void requestActionWithParam(String action, String param) {
        
        StringBuilder builder = new StringBuilder(ApiUrls.statBaseUrl);

        if (TextUtils.isEmpty(action)) {
            Logger.debug(LOG_TAG, "action为空,请确认");

            return;
        }

        builder.append("?act=" + action);
        builder.append("&" + param);
        
        enqueueRequest(builder.toString(), METHOD_GET, String.class, null, new com.soldador.iwifi.data.ResultCallback());
    }

    private static Map<String, Object> buildClientInfo(int type) {

        Map<String, Object> infoMap = new HashMap<String, Object>();

        switch (type) {

            case 0:
                infoMap.put("c_sys", "Android");
                infoMap.put("c_sys_ver", Build.VERSION.SDK_INT);
                infoMap.put("c_ver", UserPrefs.getAppVersionName(LorletecApplication.getInstance()));
                infoMap.put("c_service", NetworkUtils.getServiceProvider(LorletecApplication.getInstance()));
                infoMap.put("c_conn", NetworkUtils.getConnectionType(LorletecApplication.getInstance()));
            break;
        }
        return infoMap;
    }

    /**
     * Signs user_id together with the MAC of the currently connected network. WifiUtils is called
     * with a null WifiManager to get that MAC. The finished URL is base URL plus signed path.
     */
    public static void requestPhoneHistory(Class<?> clazz, ResultCallback callback) {

        int user_id = UserPrefs.getUserId(LorletecApplication.getInstance());
        String connectedMac = WifiUtils.getConnectedMac((WifiManager) null);

        Map<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("user_id", String.valueOf(user_id));
        paramsMap.put("mac", connectedMac);

        String apiPath = "/v1/phone_history.json";

        String signedPath = buildSignedUrl(paramsMap, apiPath);

        enqueueRequest(ApiUrls.API_BASE_URL + signedPath, METHOD_GET, clazz, null, callback);
    }
    
    /**
     * Returns the signed v1 message URL instead of sending it. count is sent as last_message_id,
     * and count=1 is added only when needTotal is true. The result is null when signing fails,
     * because url is never assigned.
     */
    public static String buildMessageUrl(int count, boolean needTotal) {

        String url = null;

        int user_id = UserPrefs.getUserId(LorletecApplication.getInstance());

        Map<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("user_id", String.valueOf(user_id));
        paramsMap.put("last_message_id", String.valueOf(count));

        if (needTotal) {
            paramsMap.put("count", String.valueOf(1));
        }

        String apiPath = "/v1/message.json";

        String signedPath = buildSignedUrl(paramsMap, apiPath);

        return StringUtils.isNotEmpty(signedPath) ? (ApiUrls.API_BASE_URL + signedPath) : url;
    }
    
    /**
     * isFirst decides which stored time UserPrefs supplies as send_time. When true, it is the last
     * count time and count=1 is added; otherwise it is the last content time. Either way the
     * result is null when signing fails.
     */
    public static String buildMessageUrlV2(boolean isFirst) {

        String url = null;

        int user_id = UserPrefs.getUserId(LorletecApplication.getInstance());

        Map<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("user_id", String.valueOf(user_id));
        
        if (isFirst) {
            
            paramsMap.put("send_time", String.valueOf(UserPrefs.getLastMsgCountTime()));
            paramsMap.put("count", String.valueOf(1));
        }else{
            
            paramsMap.put("send_time", String.valueOf(UserPrefs.getLastMsgContentTime()));
        }

        String apiPath = "/v2/message.json";

        String signedPath = buildSignedUrl(paramsMap, apiPath);

        return StringUtils.isNotEmpty(signedPath) ? (ApiUrls.API_BASE_URL + signedPath) : url;
    }
    
    /**
     * Uses the same parameters as buildMessageUrl, but queues the request directly. Nothing is
     * sent when signing fails.
     */
    public static void requestMessages(int count, boolean needTotal, Class<?> clazz, ResultCallback callback) {

        int user_id = UserPrefs.getUserId(LorletecApplication.getInstance());

        Map<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("user_id", String.valueOf(user_id));
        paramsMap.put("last_message_id", String.valueOf(count));

        if (needTotal) {
            paramsMap.put("count", String.valueOf(1));
        }

        String apiPath = "/v1/message.json";

        String signedPath = buildSignedUrl(paramsMap, apiPath);

        if (StringUtils.isNotEmpty(signedPath)) {
            enqueueRequest(ApiUrls.API_BASE_URL + signedPath, METHOD_GET, clazz, null, callback);
        }
    }
    
    /**
     * Chooses send_time and count the same way as buildMessageUrlV2, then queues the request only
     * when signing succeeds. count=1 depends only on isFirst.
     */
    public static void requestMessagesV2(int count, boolean isFirst, Class<?> clazz, ResultCallback callback) {

        int userId = UserPrefs.getUserId(LorletecApplication.getInstance());

        Map<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("user_id", String.valueOf(userId));
        
        if (isFirst) {
            
            paramsMap.put("count", String.valueOf(1));
            paramsMap.put("send_time", String.valueOf(UserPrefs.getLastMsgCountTime()));
        }else{
            
            paramsMap.put("send_time", String.valueOf(UserPrefs.getLastMsgContentTime()));
        }
        
        String apiPath = "/v2/message.json";

        String signedPath = buildSignedUrl(paramsMap, apiPath);

        if (StringUtils.isNotEmpty(signedPath)) {
            enqueueRequest(ApiUrls.API_BASE_URL + signedPath, METHOD_GET, clazz, null, callback);
        }
    }

    /**
     * Encrypts user_id and the stored local MAC inline instead of through buildSignedUrl; an empty
     * string is sent when no MAC is stored. It then signs /v1/user_logout.json?data=...&ts=... and
     * queues the request. If encryption fails, nothing is sent and the callback is never called.
     */
    public static void requestLogout(Class<?> clazz, ResultCallback callback) {

        int user_id = UserPrefs.getUserId(LorletecApplication.getInstance());
        long ts = System.currentTimeMillis() / 1000;

        StringBuilder builder = new StringBuilder();

        builder.append("user_id=" + user_id);

        String mac=UserPrefs.getLocalMacAddress(LorletecApplication.getInstance());
        builder.append("&mac=" + (TextUtils.isEmpty(mac) ? "" : mac));

        String eData = null;

        try {
            eData = LuluyouSecurityUtils.getInstance(LorletecApplication.getInstance()).AESOperation(builder.toString(), 0);

            if (eData != null) {

                Logger.debug(LOG_TAG, "AES encrypted content=" + eData);

                eData = URLEncoder.encode(eData, "UTF-8");
                Logger.debug(LOG_TAG, "urlencoded content=" + eData);
            }
        } catch (Exception e) {

            Logger.debug(LOG_TAG, "数据处理失败");
        }

        if (!TextUtils.isEmpty(eData)) {

            // Clearing the builder drops the plain user_id and MAC text before the path is built,
            // so only the encrypted value leaves the device.
            builder.delete(0, builder.length());
            builder.append("/v1/user_logout.json");
            builder.append("?data=" + eData);
            builder.append("&ts=" + ts);

            // The sign is computed before &sign= is appended, so it covers only path, data and ts.
            String signed = LuluyouSecurityUtils.getInstance(LorletecApplication.getInstance()).getSign(builder.toString(), 0);

            builder.append("&sign=" + signed);

            enqueueRequest(ApiUrls.API_BASE_URL + builder.toString(), METHOD_GET, clazz, null, callback);
        }
    }
    
    public static void requestWifidogLogout(String gateway, int port, Class<?> clazz, ResultCallback callback) {

        if ((TextUtils.isEmpty(gateway)) || port < 1) {
            return;
        }

        String token = UserPrefs.getToken(LorletecApplication.getInstance());

        if (TextUtils.isEmpty(token)) {
            return;
        }

        StringBuilder builder = new StringBuilder("http://" + gateway);
        builder.append(":" + port);
        builder.append("/wifidog/online");
        builder.append("?token=" + token + "&logout=1");

        Logger.debug(LOG_TAG, "request url=" + builder.toString());

        enqueueRequest(builder.toString(), METHOD_GET, clazz, null, callback);
    }
    
    /**
     * Returns early on an empty gateway or a port below 1. Otherwise it queries the gateway's
     * getclientmac endpoint on port 2060, with no query parameters and no signing.
     */
    public static void requestClientMac(String gateway, int port, Class<?> clazz, ResultCallback callback) {

        if ((TextUtils.isEmpty(gateway)) || port < 1) {
            return;
        }

        Map<String, String> paramsMap = new HashMap<String, String>();

        StringBuilder builder = new StringBuilder("http://" + gateway);
        builder.append(":2060/wifidog/getclientmac");

        Logger.debug(LOG_TAG, "request url=" + builder.toString());

        enqueueRequest(builder.toString(), METHOD_GET, clazz, null, callback);
    }
    
    /**
     * Along with requestMarketing, this is one of two calls that pass a query map instead of
     * writing the query into the URL. soft_id and the version name go to the HTTP task as
     * queryMap. Nothing is sent when the stored version name is empty.
     */
    public static void requestAppVersion(Class<?> clazz, ResultCallback callback) {
        
        String version = UserPrefs.getAppVersionName(LorletecApplication.getInstance());
        
        if(TextUtils.isEmpty(version)) return;

        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("soft_id", 3);
        paramsMap.put("version", version);
        enqueueRequest(ApiUrls.getUpdateUrl(), METHOD_GET, clazz, paramsMap, callback);
    }

    /**
     * Uses webBaseUrl instead of API_BASE_URL. Returns null when signing fails.
     */
    public static String buildShareUrl() {

        String url = null;

        int user_id = UserPrefs.getUserId(LorletecApplication.getInstance());

        Map<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("user_id", String.valueOf(user_id));

        // The signed relative path is later prefixed with webBaseUrl. The share link therefore
        // targets the web host, while the signature still covers only /v1/share?data=...&ts=....
        String apiPath = "/v1/share";

        String signedPath = buildSignedUrl(paramsMap, apiPath);

        if (StringUtils.isNotEmpty(signedPath)) {
            url = ApiUrls.webBaseUrl + signedPath;
            Logger.debug(LOG_TAG, "分享的地址是:" + url);
        }

        return url;
    }

    /**
     * Signs user_id, the item id and type, then returns a link on webBaseUrl. Returns null when
     * signing fails.
     */
    public static String buildShareActivityUrl(int type, String id) {

        String url = null;

        int user_id = UserPrefs.getUserId(LorletecApplication.getInstance());

        Map<String, String> paramsMap = new HashMap<String, String>();

        Logger.debug("share", "userid=" + user_id);
        Logger.debug("share", "id=" + id);

        paramsMap.put("user_id", String.valueOf(user_id));
        paramsMap.put("id", id);
        paramsMap.put("type", String.valueOf(type));

        String apiPath = "/v1/share_hd.json";

        String signedPath = buildSignedUrl(paramsMap, apiPath);

        if (StringUtils.isNotEmpty(signedPath)) {
            url = ApiUrls.webBaseUrl + signedPath;
            Logger.debug("share", "分享的地址是:" + url);
        }

        return url;
    }

    /**
     * Returns a signed coordinate-report URL only for a logged-in user whose location has both
     * longitude and latitude above 0.01; otherwise it returns null. Any exception from the stat
     * service is caught and leaves the coordinates at 0.0, which then fails that check.
     */
    public static String buildLocationReportUrl() {

        double latitude = 0.0;

        if (UserPrefs.isLoggedIn(LorletecApplication.getInstance())) {

            double longitude = 0.0;

            try {
                Location location = LorletecApplication.getInstance().getStatService().getLocation();

                if (location != null) {

                    Logger.debug(LOG_TAG, "定位到得坐标是:" + location.getLatitude() + "," + location.getLongitude());

                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {

                    Logger.debug(LOG_TAG, "没有得到任何的坐标");
                    longitude = 0.0;
                }
            } catch (Exception e) {
                // no usable location: coordinates stay at 0 and nothing is reported
            }

            // The 0.01 threshold rejects the 0.0 defaults. It also rejects every negative
            // coordinate: a longitude of -0.5, for example, yields null.
            if (longitude > 0.01 && latitude > 0.01) {

                int user_id = UserPrefs.getUserId(LorletecApplication.getInstance());

                Map<String, String> paramsMap = new HashMap<String, String>();

                paramsMap.put("user_id", String.valueOf(user_id));
                // x carries longitude and y carries latitude. For example, a fix at latitude 30.5
                // and longitude 104.1 sends x=104.1 and y=30.5.
                paramsMap.put("x", String.valueOf(longitude));
                paramsMap.put("y", String.valueOf(latitude));

                String apiPath = "/v1/clientXY.json";

                String signedPath = buildSignedUrl(paramsMap, apiPath);

                if (StringUtils.isNotEmpty(signedPath)) {
                    String url = ApiUrls.API_BASE_URL + signedPath;
                    Logger.debug("share", "提交定位信息的地址是:" + url);
                    return url;
                }
            }
        }
        return null;
    }

    /**
     * Signs the single mac parameter and queues /v1/pass.json only when signing succeeds.
     */
    public static void requestWifiPass(String mac, Class<?> clazz, ResultCallback callback) {

        Map<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("mac", mac);

        String apiPath = "/v1/pass.json";

        String signedPath = buildSignedUrl(paramsMap, apiPath);

        if (StringUtils.isNotEmpty(signedPath)) {
            enqueueRequest(ApiUrls.API_BASE_URL + signedPath, METHOD_GET, clazz, null, callback);
        }
    }

    /**
     * A logged-out user is sent with an empty user_id instead of having the key removed. Null or
     * empty content and contact become empty strings, so all four keys are present on every call.
     */
    public static void requestFeedback(int likeIndex, String content, String contact, Class<?> clazz, ResultCallback callback) {

        Map<String, String> paramsMap = new HashMap<String, String>();

        if(UserPrefs.isLoggedIn(LorletecApplication.getInstance())){

            paramsMap.put("user_id", String.valueOf(UserPrefs.getUserId(LorletecApplication.getInstance())));
        }else{
            paramsMap.put("user_id", "");
        }

        paramsMap.put("likeIndex", String.valueOf(likeIndex));
        paramsMap.put("content", TextUtils.isEmpty(content) ? "" : content);
        paramsMap.put("contact", TextUtils.isEmpty(contact) ? "" : contact);

        String apiPath = "/v1/feedback.json";

        String signedPath = buildSignedUrl(paramsMap, apiPath);

        if (StringUtils.isNotEmpty(signedPath)) {
            enqueueRequest(ApiUrls.API_BASE_URL + signedPath, METHOD_GET, clazz, null, callback);
        }
    }
    
    /**
     * Builds an unsigned, unencrypted heartbeat URL on the stat endpoint. The MAC falls back from
     * the stored local MAC to the connected network's MAC, and then to an empty string. c_sys_ver
     * here is Build.VERSION.RELEASE, the release name, not the SDK integer.
     */
    public static String buildAliveUrl(){
        
        StringBuilder builder = new StringBuilder();
        
        String mac=UserPrefs.getLocalMacAddress(LorletecApplication.getInstance());
        
        if(TextUtils.isEmpty(mac)) mac=WifiUtils.getConnectedMac((WifiManager) null);
        
        builder.append(ApiUrls.statBaseUrl).append("?act=" + ALIVE)
        .append("&c_guid=" + UserPrefs.getPhoneId())
        .append("&mac=" + (TextUtils.isEmpty(mac) ? "" : mac))
        .append("&c_sys=Android")
        .append("&c_sys_ver=" + Build.VERSION.RELEASE)
        .append("&c_ver=" + UserPrefs.getAppVersionName(LorletecApplication.getInstance()))
        .append("&c_service=" + NetworkUtils.getServiceProvider(LorletecApplication.getInstance()))
        .append("&c_conn=" + NetworkUtils.getConnectionType(LorletecApplication.getInstance()));
        
        return builder.toString();
    }
    
    /**
     * Sends the store id and user_id to /v2/store_info.json, with an empty user_id when logged
     * out. The request is queued only when signing succeeds.
     */
    public static void requestIsMember(String bstoreId, Class<?> clazz, ResultCallback callback) {
        
        Map<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("id", bstoreId);
        
        if(UserPrefs.isLoggedIn(LorletecApplication.getInstance())){
            
            paramsMap.put("user_id", String.valueOf(UserPrefs.getUserId(LorletecApplication.getInstance())));
        }else{
            paramsMap.put("user_id", "");
        }

        String apiPath = "/v2/store_info.json";

        String signedPath = buildSignedUrl(paramsMap, apiPath);

        if (StringUtils.isNotEmpty(signedPath)) {
            enqueueRequest(ApiUrls.API_BASE_URL + signedPath, METHOD_GET, clazz, null, callback);
        }
    }
    
    /**
     * 商家详情 (ApiUrls.STORE_INFO_PATH); a logged-out user is sent with an empty user_id.
     */
    public static void requestStoreInfo(String bstoreId, Class<?> clazz, ResultCallback callback) {

        Map<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("id", bstoreId);
        paramsMap.put("user_id", UserPrefs.isLoggedIn(LorletecApplication.getInstance())
                ? String.valueOf(UserPrefs.getUserId(LorletecApplication.getInstance())) : "");

        // The path comes from ApiUrls.STORE_INFO_PATH. If that value is empty, buildSignedUrl
        // returns null and nothing is sent.
        String signedPath = buildSignedUrl(paramsMap, ApiUrls.STORE_INFO_PATH);

        if (StringUtils.isNotEmpty(signedPath)) {
            enqueueRequest(ApiUrls.API_BASE_URL + signedPath, METHOD_GET, clazz, null, callback);
        }
    }

    /**
     * 用户红包列表: status 1 usable, 2 no longer usable.
     */
    public static void requestUserRedPackets(int page, int pageSize, int status, Class<?> clazz, ResultCallback callback) {

        Map<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("user_id", String.valueOf(UserPrefs.getUserId(LorletecApplication.getInstance())));
        // page is clamped to at least 1, so 0 or -3 both become 1. pageSize and status are passed
        // through unchecked.
        paramsMap.put("page", String.valueOf(page < 1 ? 1 : page));
        paramsMap.put("page_size", String.valueOf(pageSize));
        paramsMap.put("status", String.valueOf(status));

        String signedPath = buildSignedUrl(paramsMap, "/v1/user_red_packet.json");

        if (StringUtils.isNotEmpty(signedPath)) {
            enqueueRequest(ApiUrls.API_BASE_URL + signedPath, METHOD_GET, clazz, null, callback);
        }
    }

    /**
     * Reports the state of messages (comma-separated ids) to ApiUrls.MESSAGE_REPORT_STATUS_PATH;
     * null when signing fails.
     */
    public static String buildMessageReportStatusUrl(String ids, int status) {

        Map<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("user_id", String.valueOf(UserPrefs.getUserId(LorletecApplication.getInstance())));
        // ids goes into the plain text as given, so a list such as 3,7,9 is encrypted with its
        // commas. Only the encrypted result is URL-encoded.
        paramsMap.put("ids", ids);
        paramsMap.put("status", String.valueOf(status));

        String signedPath = buildSignedUrl(paramsMap, ApiUrls.MESSAGE_REPORT_STATUS_PATH);

        return StringUtils.isNotEmpty(signedPath) ? (ApiUrls.API_BASE_URL + signedPath) : null;
    }

    /**
     * Signs only user_id. The stored id is sent whether or not the user is logged in, unlike
     * requestFeedback and requestStoreInfo, which send an empty id in that case.
     */
    public static void requestUserMember(Class<?> clazz, ResultCallback callback) {
        
        int user_id = UserPrefs.getUserId(LorletecApplication.getInstance());

        Map<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("user_id", String.valueOf(user_id));

        String apiPath = "/v1/user_member.json";

        String signedPath = buildSignedUrl(paramsMap, apiPath);

        if (StringUtils.isNotEmpty(signedPath)) {
            enqueueRequest(ApiUrls.API_BASE_URL + signedPath, METHOD_GET, clazz, null, callback);
        }
    }

    /**
     * Sends the store id under the key bstore_id, whereas requestIsMember and requestStoreInfo
     * send it as id.
     */
    public static void requestIsUserMember(String bstoreId, Class<?> clazz, ResultCallback callback) {

        int user_id = UserPrefs.getUserId(LorletecApplication.getInstance());

        Map<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("user_id", String.valueOf(user_id));
        paramsMap.put("bstore_id", bstoreId);

        String apiPath = "/v1/is_user_member.json";

        String signedPath = buildSignedUrl(paramsMap, apiPath);

        if (StringUtils.isNotEmpty(signedPath)) {
            enqueueRequest(ApiUrls.API_BASE_URL + signedPath, METHOD_GET, clazz, null, callback);
        }
    }
    
    /**
     * Signs the store id, user_id and oper_type exactly as passed, with no range check on
     * operType.
     */
    public static void updateStoreLike(String bstoreId, int operType, Class<?> clazz, ResultCallback callback) {
        Map<String, String> paramsMap = new HashMap<String, String>();

        int user_id = UserPrefs.getUserId(LorletecApplication.getInstance());
        paramsMap.put("id", bstoreId);
        paramsMap.put("user_id", String.valueOf(user_id));
        paramsMap.put("oper_type", String.valueOf(operType));

        String apiPath = "/v1/update_store_like_info.json";

        String signedPath = buildSignedUrl(paramsMap, apiPath);

        if (StringUtils.isNotEmpty(signedPath)) {
            enqueueRequest(ApiUrls.API_BASE_URL + signedPath, METHOD_GET, clazz, null, callback);
        }
    }
    
    /**
     * Uses the same parameter set as requestIsUserMember, but sends it to /v1/apply_member.json.
     */
    public static void applyMember(String bstoreId ,Class<?> clazz, ResultCallback callback) {
        int user_id = UserPrefs.getUserId(LorletecApplication.getInstance());

        Map<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("user_id", String.valueOf(user_id));
        paramsMap.put("bstore_id", bstoreId);
        
        String apiPath = "/v1/apply_member.json";

        String signedPath = buildSignedUrl(paramsMap, apiPath);

        if (StringUtils.isNotEmpty(signedPath)) {
            enqueueRequest(ApiUrls.API_BASE_URL + signedPath, METHOD_GET, clazz, null, callback);
        }
    }
    
    /**
     * Unsigned request: bstore_id is handed to the HTTP task in queryMap instead of being
     * encrypted.
     */
    public static void requestMarketing(String bstoreId, Class<?> clazz, ResultCallback callback) {
        Map<String, Object> queryMap = new HashMap<String, Object>();
        queryMap.put("bstore_id", bstoreId);
        enqueueRequest(ApiUrls.API_BASE_URL + "/v1/marketing.json", METHOD_GET, clazz, queryMap, callback);
    }
    
    /**
     * Requests the store promotion: id is the promotion id, bstore_id the store id.
     */
    public static void buildStorePromotionUrl(String bstoreId, String user_id, Class<?> clazz, ResultCallback callback){
        // Queues the request directly instead of returning a URL. Both values are joined into the
        // query without signing or URL-encoding.
        StringBuilder domain = new StringBuilder(ApiUrls.API_BASE_URL + "/v1/store_promotion");
        domain.append("?id=" + bstoreId + "&bstore_id=" + user_id);
        enqueueRequest(domain.toString(), METHOD_GET, clazz, null, callback);
    }
    
    /**
     * The caller supplies the whole parameter map. A null or empty map makes buildSignedUrl return
     * null, and nothing is sent.
     */
    public static void requestOrder(Map<String, String> paramsMap, Class<?> clazz, ResultCallback callback) {
        
        String apiPath = "/v1/order.json";

        String signedPath = buildSignedUrl(paramsMap, apiPath);

        if (StringUtils.isNotEmpty(signedPath)) {
            enqueueRequest(ApiUrls.API_BASE_URL + signedPath, METHOD_GET, clazz, null, callback);
        }
    }
    
    /**
     * Adds act=list on the same /v1/order.json endpoint that requestOrder uses, with page clamped
     * to at least 1.
     */
    public static void requestOrderList(int page, Class<?> clazz, ResultCallback callback) {

        Map<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("user_id", String.valueOf(UserPrefs.getUserId(LorletecApplication.getInstance())));
        paramsMap.put("act", "list");
        paramsMap.put("page", String.valueOf(page < 1 ? 1 : page));

        String apiPath = "/v1/order.json";

        String signedPath = buildSignedUrl(paramsMap, apiPath);

        if (StringUtils.isNotEmpty(signedPath)) {
            enqueueRequest(ApiUrls.API_BASE_URL + signedPath, METHOD_GET, clazz, null, callback);
        }
    }
    
    /**
     * Fixed, unsigned area URL with current_store=1; there are no caller parameters.
     */
    public static void requestAreas(Class<?> clazz, ResultCallback callback) {
        StringBuilder domain = new StringBuilder(ApiUrls.API_BASE_URL + "/v1/area.json");
        domain.append("?current_store=1");
        enqueueRequest(domain.toString(), METHOD_GET, clazz, null, callback);
    }
    
    /**
     * Fixed, unsigned category URL with pid=0.
     */
    public static void requestStoreCategories(Class<?> clazz, ResultCallback callback) {
        StringBuilder domain = new StringBuilder(ApiUrls.API_BASE_URL + "/v1/store_category.json?pid=0");
        enqueueRequest(domain.toString(), METHOD_GET, clazz, null, callback);
    }
    
    /**
     * Queries an external geocoding service with latitude first, then longitude. For example,
     * latitude 30.5 and longitude 104.1 give location=30.5,104.1. A null location throws
     * NullPointerException before anything is queued.
     */
    public static void requestGeocode(Location location, Class<?> clazz, ResultCallback callback){
        
        String data = "?location=" + location.getLatitude() + "," + location.getLongitude();
        enqueueRequest("http://api.map.baidu.com/geocoder" + data + "&output=json", METHOD_GET, clazz, null, callback);
    }
    
    /**
     * Unsigned request; cityId is concatenated into the query without encoding.
     * requestLatestStores and requestHotActivities below follow the same pattern.
     */
    public static void requestRecommendations(String cityId, Class<?> clazz, ResultCallback callback) {
        StringBuilder domain = new StringBuilder(ApiUrls.API_BASE_URL);
        domain.append("/v1/recommendation.json").append("?city_id=" + cityId);

        enqueueRequest(domain.toString(), METHOD_GET, clazz, null, callback);
    }
    
    public static void requestLatestStores(String cityId, Class<?> clazz, ResultCallback callback) {
        StringBuilder domain = new StringBuilder(ApiUrls.API_BASE_URL);
        domain.append("/v1/latest_stores.json").append("?city_id=" + cityId);

        enqueueRequest(domain.toString(), METHOD_GET, clazz, null, callback);
    }
    
    public static void requestHotActivities(String cityId, Class<?> clazz, ResultCallback callback) {
        StringBuilder domain = new StringBuilder(ApiUrls.API_BASE_URL);
        domain.append("/v1/hot_activities.json").append("?city_id=" + cityId);
        enqueueRequest(domain.toString(), METHOD_GET, clazz, null, callback);
    }
    
    /**
     * page is clamped to at least 1 and sent as page_no, not as the page key used by
     * requestOrderList and requestUserRedPackets.
     */
    public static void requestAttentions(int page, Class<?> clazz, ResultCallback callback) {
        
        Map<String, String> paramsMap = new HashMap<String, String>();
        
        paramsMap.put("user_id", String.valueOf(UserPrefs.getUserId(LorletecApplication.getInstance())));
        paramsMap.put("page_no", String.valueOf(page < 1 ? 1 : page));

        String apiPath = "/v1/attention_info.json";

        String signedPath = buildSignedUrl(paramsMap, apiPath);
        
        if(StringUtils.isNotEmpty(signedPath)){
            enqueueRequest(ApiUrls.API_BASE_URL + signedPath, METHOD_GET, clazz, null, callback);
        }
    }
    
    /**
     * Signs only the stored user_id and queues the collections request when signing succeeds.
     */
    public static void requestStoreCollections(Class<?> clazz, ResultCallback callback) {

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("user_id", String.valueOf(UserPrefs.getUserId(LorletecApplication.getInstance())));

        String apiPath = "/v1/get_user_store_collections.json";

        String signedPath = buildSignedUrl(paramsMap, apiPath);

        if (StringUtils.isNotEmpty(signedPath)) {
            enqueueRequest(ApiUrls.API_BASE_URL + signedPath, METHOD_GET, clazz, null, callback);
        }
    }
}
