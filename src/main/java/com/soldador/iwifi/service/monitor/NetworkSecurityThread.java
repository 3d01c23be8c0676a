/*
 * Runs a background worker that checks the phone's connection to one of the app's own hotspots by
 * calling the gateway router and the API server, then records and broadcasts a state code per
 * BSSID. Callers put a single ConnectionRecord into pendingCheck under monitorLock and call
 * notify. run() waits on that lock, copies the record, binds or checks the client, and authorizes
 * it with the stored token when needed. recordResult then stores the outcome in the static
 * bssidStatus map under statusLock and clears the matching pendingCheck. Report tasks are posted
 * to a Handler tied to the constructing thread, so they run there rather than on the worker.
 */
package com.soldador.iwifi.service.monitor;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import com.lorletec.android.lib.security.LuluyouSecurityUtils;
import com.lorletec.android.lib.utils.Logger;
import com.lorletec.android.lib.utils.NetworkUtils;
import com.lorletec.android.lib.utils.StringUtils;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.data.ApiClient;
import com.soldador.iwifi.data.ApiUrls;
import com.soldador.iwifi.entity.WifiItem;
import com.soldador.iwifi.service.WifiStateService;
import com.soldador.iwifi.service.broadcast.BroadcastSender;
import com.soldador.iwifi.service.network.JsonClientHelper;
import com.soldador.iwifi.service.network.NetworkFactory;
import com.soldador.iwifi.util.CommonUtils;
import com.soldador.iwifi.util.WifiUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkSecurityThread extends Thread {
    public static final String TAG = NetworkSecurityThread.class.getSimpleName();

    /**
     * State codes shared by bssidStatus, recordResult and the broadcasts. The value -1 means no
     * result has been recorded, which matches the default returned by getRecordedStatus and
     * recordResult.
     */
    public static final transient int STATE_UNKNOWN = -1;

    /**
     * 服务器可正常访问
     */
    public static final transient int STATE_ONLINE = 0;

    /**
     * 服务器可访问，但需要验证。
     */
    public static final transient int STATE_NEED_AUTH = 1;

    /**
     * 网络监测发生错误。
     */
    public static final transient int STATE_ERROR = 2;

    /**
     * 服务器不可达。
     */
    public static final transient int STATE_UNREACHABLE = 3;

    /**
     * The same numeric value 4 is broadcast as a literal at the start of every renew check in
     * run(), before any network work happens.
     */
    public static final transient int STATE_PORTAL = 4;

    /**
     * Set when the gateway's first-check endpoint answers errCode 1 or an unparseable errCode. In
     * run() this is the only first-check result that leads on to authorizeOnline.
     */
    public static final transient int STATE_EXPIRED = 5;

    /**
     * Recorded when the user is not logged in at the time a check runs. renewSession also returns
     * it for a non-zero errCode.
     */
    public static final transient int STATE_NOT_LOGGED_IN = 6;
    /**
     * 网络不稳定
     */
    public static final transient int STATE_FAILED = 7;
    /**
     * Produced when the gateway's first-check or online endpoint answers errCode 2.
     */
    public static final transient int STATE_BLACKLISTED = 8;

    /**
     * Static, so all instances share it, and it is guarded by statusLock. scheduleCheck with
     * useCache skips a BSSID whose last value is STATE_ONLINE, and recordResult compares the old
     * value with the new one to decide whether to broadcast. Entries here are only added or
     * overwritten.
     */
    public static Map<String, Integer> bssidStatus = new HashMap<String, Integer>(); //key:BSSID value:STATE_
    // 统计bssid和对应的网络连接状态

    /**
     * 缓存BSSID状态映射的锁。
     */
    private static Object statusLock = new Object();
    /**
     * 监视线程的锁，外部通过该锁唤醒监视线程。
     */
    private Object monitorLock = new Object();

    /**
     * 仅保存需要监测的ssid和状态，有新的ssid需要检测即刻覆盖。
     */
    private ConnectionRecord pendingCheck = null;
    /**
     * Set by start() and run(), and cleared by stopRunning. The loop re-reads it after each wait
     * and again after the network work, so a stop never records a result.
     */
    private boolean running = false;


    /**
     * Fetched from the WifiStateService singleton; getWifiManager fetches it again if it is still
     * null.
     */
    private WifiManager wifiManager;
    /**
     * Created on first run and reused for every request. Its base URL is replaced before each
     * call, so the request methods depend on being called one at a time from the worker.
     */
    private JsonClientHelper httpRequester = null;



    /**
     * Lazily built by getHttpClient and shared statically; it is used only by probeInternet.
     */
    private static HttpParams httpParams;
    private static HttpClient httpClient;

    private static final int CONNECT_TIMEOUT_MS = 10 * 1000; // milliseconds
    /**
     * 10000 / 10 * 6 = 6000 ms, which isSlowResponse extends by 500 ms.
     */
    private static final int SOCKET_TIMEOUT_MS = CONNECT_TIMEOUT_MS / 10 * 6; // milliseconds

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object.
     * ReportTask and CacheClearTask therefore run on that thread, not on the worker.
     */
    private Handler handler = null;

    /**
     * Must run on a thread that has a Looper, because new Handler() needs one.
     */
    public NetworkSecurityThread() {
        wifiManager = (WifiManager) WifiStateService.getInstance().getSystemService(Context.WIFI_SERVICE);
        handler = new Handler();
    }

    /**
     * Re-fetches the service if the constructor got null, so callers never handle that case
     * themselves.
     */
    private WifiManager getWifiManager() {
        if (wifiManager == null) {
            wifiManager = (WifiManager) WifiStateService.getInstance().getSystemService(Context.WIFI_SERVICE);
        }
        return wifiManager;
    }

    /**
     * Sets running before the thread starts, so isRunning is already true and the loop condition
     * holds when run() begins.
     */
    @Override
    public synchronized void start() {
        running = true;
        super.start();
    }

    //是否要使用缓存来判断状态
    private void scheduleCheck(boolean useCache, boolean renew, String ssid) {
        WifiInfo connectionInfo = getWifiManager().getConnectionInfo();
        if ((connectionInfo != null) && !TextUtils.isEmpty(connectionInfo.getSSID()) && WifiUtils
                .isOwnHotspot(connectionInfo.getSSID())) {
            NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(connectionInfo.getSupplicantState());
            // An OBTAINING_IPADDR state with a non-zero address means an IP is already assigned,
            // so the check can go ahead before the state reaches CONNECTED.
            if (NetworkInfo.DetailedState.CONNECTED == state
                    || (NetworkInfo.DetailedState.OBTAINING_IPADDR == state && connectionInfo.getIpAddress() != 0)) {

                String targetBSSID = connectionInfo.getBSSID();
                String targetSsid = WifiUtils.trimSsid(connectionInfo.getSSID());

                boolean needCheck = true;
                //是否需要查询，如果这个BSSID当前是可连状态则不查询
                if (useCache) {
                    // The cache lookup runs under statusLock because recordResult writes the map
                    // from the worker thread.
                    synchronized (statusLock) {
                        Integer curState = bssidStatus.get(targetBSSID);
                        if ((curState != null) && (curState.intValue() == STATE_ONLINE)) {
                            Logger.log(TAG, "状态是正常上网，不做进一步监测");
                            needCheck = false;
                        }
                    }

                    if (needCheck) {
                        Logger.log(TAG, "状态不是正常上网，做进一步监测");
                    }
                }

                if (needCheck) {
                    ConnectionRecord conRecord = new ConnectionRecord();
                    conRecord.ssid = targetSsid;
                    conRecord.bssid = targetBSSID;
                    conRecord.renew = renew;

                    // The replacement happens under monitorLock so the worker's copy in run()
                    // always sees one complete record.
                    synchronized (monitorLock) {
                        pendingCheck = conRecord;
                    }
                }
            }
        }
    }

    /**
     * Creates the GET requester once, then queues a first check when the user is logged in. That
     * check ignores the cache and sets renew, so its result is always broadcast. After that it
     * loops, handling one pending record per iteration.
     */
    @Override
    public void run() {
        Logger.log(TAG, "安全检测线程启动执行...");
        running = true;
        if (httpRequester == null) {
            httpRequester = NetworkFactory.createJsonHelperForUrl(null);
            httpRequester.setMethod(com.soldador.iwifi.service.task.TaskQueue.METHOD_GET);
        }
        int resultCode = 0;
        if (UserPrefs.isLoggedIn(LorletecApplication.getInstance())) {
            //检查当前的连接状态
            scheduleCheck(false, true, null);
        } else {
            Logger.log(TAG, "用户还没有做过任何的登录操作");
        }

        while (running) {
            ConnectionRecord curconRecord = null;
            synchronized (monitorLock) {
                // The worker waits only when nothing is pending. A notify that arrives while it is
                // busy is not lost, because pendingCheck is tested before each wait. A wait can
                // also end through an interrupt, a spurious wakeup or stopRunning, hence the
                // checks that follow.
                if (pendingCheck == null) {
                    try {
                        Logger.log(TAG, "安全检测线程开始休眠等待...");
                        monitorLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (pendingCheck != null) {
                    //记录这次的状态
                    curconRecord = new ConnectionRecord(pendingCheck.ssid, pendingCheck.bssid, pendingCheck.renew);
                }

            }

            // This is reached after the notifyAll in stopRunning.
            if (!running) {
                break;
            }

            // Woken with nothing queued, for example after onNetworkChanged when scheduleCheck
            // found nothing to check, so the loop goes back to waiting.
            if (curconRecord == null) {
                continue;
            }

            if (curconRecord.renew) {
                //renew的时候强行update验证状态
                BroadcastSender.reportSafetyDetectionStatus(pendingCheck.ssid, pendingCheck.bssid, 4);
            }

            // Login, token and bind state are re-read on every iteration because they can change
            // between checks.
            String pendingToken = UserPrefs.getToken(LorletecApplication.getInstance());
            boolean isLogin = UserPrefs.isLoggedIn(LorletecApplication.getInstance());
            boolean bindDone = UserPrefs.isBindMacTokenDone(LorletecApplication.getInstance());

            if (isLogin) {
                // Asks the gateway for this client's MAC and gateway id on every check. The MAC is
                // handed to the Handler thread.
                final Map<String, String> localInfo = fetchClientMac();
                if ((localInfo != null) && localInfo.containsKey("mac")) {
                    final String clientMac = localInfo.get("mac");
                    Logger.log(TAG, "保存mac地址到本地缓冲中");

                    handler.post(new CacheClearTask(this, clientMac));
                }
                //是否需要走一次认证
                boolean needAuthorize;
                //首先做一次绑定(或者验证)
                if (!bindDone) {
                    Logger.log(TAG, "上次绑定失败,准备执行绑定操作");
                    if ((localInfo != null) && localInfo.containsKey("mac")) {//绑定mac地址和当前的用户
                        resultCode = bindMac(localInfo.get("mac"), localInfo.get("gw_id"), pendingToken);
                        needAuthorize = (resultCode == 0);
                    } else {
                        Logger.log(TAG, "没有得到正确的mac地址,请检查路由器是否已经关闭或者wifidog异常");
                        //这里出现的情况可能是路由器已经关闭或者路由器数据不稳定
                        resultCode = NetworkSecurityThread.STATE_FAILED;
                        needAuthorize = false;
                    }
                } else {
                    //将首次进行认证的状态上传到服务器
                    //使用本地验证的方式
                    resultCode = checkFirstConnection();
                    needAuthorize = (STATE_EXPIRED == resultCode);
                    // localInfo may lack gw_id or be null; the report then sends empty strings for
                    // the missing fields.
                    handler.post(new ReportTask(ReportTask.REPORT_NORMAL_CONN, localInfo, resultCode));
                }

                if (needAuthorize) {
                    // bindDone was read before any bind in this iteration. After a bind that has
                    // just succeeded, renew is therefore 0; it is 1 only on the expired path.
                    resultCode = authorizeOnline(pendingToken, bindDone);
                    handler.post(new ReportTask(ReportTask.REPORT_AUTHORIZED, localInfo, resultCode));
                }
            } else {
                resultCode = NetworkSecurityThread.STATE_NOT_LOGGED_IN;
            }

            // A stop requested during the network calls skips recording, so no broadcast follows a
            // stop.
            if (!running) {
                break;
            }
            //记录结果并按需进行广播
            recordResult(curconRecord, resultCode);
        }
        Logger.log(TAG, "安全检测线程结束执行...");
    }

    /**
     * 拉取客户端的mac地址
     */
    private Map<String, String> fetchClientMac() {
        // Calls port 2060 on the gateway IP and parses the body as '&'-separated key=value pairs.
        // For example, "mac=m1&gw_id=g1" becomes {mac=m1, gw_id=g1}. On an exception the method
        // returns the empty map it started with, so callers see no "mac" key.
        Map<String, String> cfgParams = new HashMap<String, String>();
        String localIp = WifiUtils.getGatewayIp(getWifiManager());
        StringBuilder query = new StringBuilder("http://" + localIp);
        query.append(":2060/wifidog/getclientmac");
        Logger.log(TAG, "请求地址是:" + query.toString());
        try {
            httpRequester.setBaseUrl(query.toString());
            String result = httpRequester.getAsString(null);
            Logger.log(TAG, "请求的结果是:" + result);
            cfgParams = CommonUtils.parseToMap(result, "&", "=");

            if ((cfgParams != null) && (cfgParams.size() > 0)) {
                Logger.log(TAG, "得到的关于ap的信息是:" + cfgParams.toString());
                // The bind report is posted on every non-empty answer, whether or not the client
                // is already bound.
                handler.post(new ReportTask(ReportTask.REPORT_BIND_MAC, cfgParams, 0));
            }
        } catch (Exception e) {
            Logger.log(TAG, "firstCheck错误，请检查相关的代码 ，错误信息是:" + e.getMessage());
            e.printStackTrace();
        }

        return cfgParams;
    }


    /**
     * 做一次绑定mac操作
     */
    private int bindMac(String clientMac, String gwId, String pendingToken) {
        // Builds the plaintext user_id, mac, gw_id (empty when missing) and sys, then encrypts and
        // URL-encodes it. The result goes into a path with a seconds timestamp; the signature
        // covers that path and query, and the base URL and sign parameter are added outside it.
        // Only a JSON errCode of 0 yields STATE_ONLINE, and that also stores the bind flag so
        // later iterations use checkFirstConnection. Everything else yields STATE_FAILED.
        int userId = UserPrefs.getUserId(LorletecApplication.getInstance());
        Logger.log(TAG, "目前的userid是:" + userId);
        //编解码
        StringBuilder extraParams = new StringBuilder();
        extraParams.append("user_id=" + userId + "&mac=" + clientMac);
        extraParams.append("&gw_id=" + (TextUtils.isEmpty(gwId) ? "" : gwId));
        extraParams.append("&sys=android");

        int errCode = STATE_FAILED;
        try {
            String queryStr = extraParams.toString();
            String data = LuluyouSecurityUtils.getInstance(LorletecApplication.getInstance()).AESOperation(queryStr, 0);

            //转码处理
            try {
                // UTF-8 is always supported by Java, so this catch never runs.
                data = URLEncoder.encode(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            //清空缓冲区
            extraParams.delete(0, extraParams.length());

            long now = System.currentTimeMillis() / 1000;
            extraParams.append("/v1/bind_token.json?" + "data=" + data);
            extraParams.append("&ts=" + now);

            queryStr = extraParams.toString();
            String sign = LuluyouSecurityUtils.getInstance(LorletecApplication.getInstance()).getSign(queryStr, 0);
            String url = ApiUrls.apiBaseUrl + queryStr + "&sign=" + sign;
            Logger.log(TAG, "绑定的url地址是:" + url);
            httpRequester.setBaseUrl(url);
            String result = httpRequester.getAsString(null);
            Logger.log(TAG, "bind mac 请求的结果是:" + result);
            // An empty response returns STATE_FAILED without any JSON parsing. A response without
            // errCode also falls through to STATE_FAILED.
            if (TextUtils.isEmpty(result)) {
                return errCode;
            }

            JSONObject object = new JSONObject(result);
            if (object.has("errCode")) {
                int code = object.getInt("errCode");
                if (code == 0) {
                    Logger.log(TAG, "绑定mac和token成功");
                    UserPrefs.setBindMacTokenStatus(LorletecApplication.getInstance(), true);
                    errCode = STATE_ONLINE;
                } else {
                    Logger.log(TAG, "绑定mac和token失败");
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, "bind token 发生错误，错误信息是 ：" + e.getMessage());
            errCode = STATE_FAILED;

        }
        return errCode;
    }


    /**
     * 用户续时
     *
     */
    private int renewSession() {
        // Uses the phone's own Wi-Fi MAC with from_app=1 and the same encrypt, timestamp and sign
        // steps as bindMac, against pass.json. errCode 0 gives STATE_ONLINE and any other code
        // gives STATE_NOT_LOGGED_IN. An empty body, a missing errCode or any exception (silently
        // caught) leaves STATE_ERROR.
        String mac = WifiUtils.getMacAddress(getWifiManager());

        StringBuilder params = new StringBuilder("mac=" + mac);
        params.append("&from_app=1");
        int retCode = NetworkSecurityThread.STATE_ERROR;


        try {
            String queryStr = params.toString();
            String data = LuluyouSecurityUtils.getInstance(LorletecApplication.getInstance()).AESOperation(queryStr, 0);

            //转码处理
            try {
                data = URLEncoder.encode(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            //清空缓冲区
            params.delete(0, params.length());

            long now = System.currentTimeMillis() / 1000;
            params.append("/v1/pass.json?" + "data=" + data);
            params.append("&ts=" + now);

            queryStr = params.toString();
            String sign = LuluyouSecurityUtils.getInstance(LorletecApplication.getInstance()).getSign(queryStr, 0);
            String url = ApiUrls.apiBaseUrl + queryStr + "&sign=" + sign;
            Logger.log(TAG, "续时间的url地址是:" + url);
            httpRequester.setBaseUrl(url);
            String result = httpRequester.getAsString(null);
            Logger.log(TAG, "请求的结果是:" + result);

            if (TextUtils.isEmpty(result)) {
                return retCode;
            }

            JSONObject object = new JSONObject(result);
            if (object.has("errCode")) {
                int code = object.getInt("errCode");
                if (code == 0) {
                    Logger.log(TAG, "用户续时成功，又可以正常的上网了");
                    retCode = NetworkSecurityThread.STATE_ONLINE;
                } else {
                    Logger.log(TAG, "用户续时不成功，可能要重新进行验证码验证");
                    retCode = NetworkSecurityThread.STATE_NOT_LOGGED_IN;
                }
            }
        } catch (Exception e) {
        }
        return retCode;
    }

    /**
     * 用户首次连接验证
     */
    private int checkFirstConnection() {
        // Asks the gateway's first-check endpoint and reads errCode from the key=value answer. 0
        // maps to ONLINE, 1 to EXPIRED, 2 to BLACKLISTED and anything else to FAILED. An empty
        // map, a missing errCode or an exception also gives FAILED.
        String localIp = WifiUtils.getGatewayIp(getWifiManager());
        StringBuilder query = new StringBuilder("http://" + localIp);
        query.append(":2060/wifidog/firstcheck?isapp=1");
        Logger.log(TAG, "请求地址是:" + query.toString());

        int errCode = STATE_FAILED;
        try {
            httpRequester.setBaseUrl(query.toString());
            String result = httpRequester.getAsString(null);

            Logger.log(TAG, "请求的结果是:" + result);
            Map<String, String> cfgParams = CommonUtils.parseToMap(result, "&", "=");
            if ((cfgParams != null) && (cfgParams.size() > 0)) {
                if (!cfgParams.containsKey("errCode")) {
                    return errCode;
                }
                int code = 0;
                // A non-numeric errCode counts as 1. For example, "errCode=x" yields
                // STATE_EXPIRED, which makes run() try authorizeOnline.
                try {
                    code = Integer.parseInt(cfgParams.get("errCode"));
                } catch (Exception e) {
                    code = 1;
                }
                if (code == 0) {
                    Logger.log(TAG, "使用非token的方式监测是否可以上网，目前检测出可以上网");
                    errCode = STATE_ONLINE;
                } else if (1 == code) {
                    Logger.log(TAG, "使用过时，需要重新进行认证");
                    errCode = STATE_EXPIRED;
                } else if (2 == code) {
                    Logger.log(TAG, "已经加入黑名单");
                    errCode = STATE_BLACKLISTED;
                } else {
                    errCode = STATE_FAILED;
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, "firstCheck错误，请检查相关的代码 ，错误信息是:" + e.getMessage());
            e.printStackTrace();
            errCode = STATE_FAILED;
        }

        return errCode;
    }


    /**
     * 提交token进行认证
     */
    private int authorizeOnline(String pendingToken, boolean renew) {
        // Sends the stored token, URL-encoded, with isapp=1 and renew as 1 or 0, to the gateway's
        // online endpoint.
        String localIp = WifiUtils.getGatewayIp(getWifiManager());
        StringBuilder query = new StringBuilder("http://" + localIp);
        try {
            pendingToken = URLEncoder.encode(pendingToken, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        query.append(":2060/wifidog/online?token=" + pendingToken);
        query.append("&isapp=1");
        query.append("&renew=" + (renew ? 1 : 0));

        //日志中隐藏token
        String maskedQuery = query.toString().replaceAll("token=[^&]*", "token=***");
        // The regex replaces everything from token= up to the next '&'. For example,
        // "online?token=ab%2B&isapp=1&renew=0" is logged as "online?token=***&isapp=1&renew=0".
        Logger.log(TAG, "请求地址是:" + maskedQuery);

        int errCode = STATE_FAILED;
        try {
            httpRequester.setBaseUrl(query.toString());
            String result = httpRequester.getAsString(null);

            Logger.log(TAG, "renew请求的结果是:" + result);
            if (TextUtils.isEmpty(result)) {
                return errCode;
            }

            JSONObject object = new JSONObject(result);
            // errCode 0 passes through unchanged as STATE_ONLINE and 2 becomes STATE_BLACKLISTED.
            // Any other code, a missing key, an empty body or an exception gives STATE_FAILED.
            if (object.has("errCode")) {
                int ret = object.getInt("errCode");
                errCode = ret;
                if (errCode == 0) {
                    Logger.log(TAG, maskedQuery + "请求成功 ....");
                } else if (2 == errCode) {
                    Logger.log(TAG, "已经被加入黑名单中");
                    errCode = STATE_BLACKLISTED;
                } else {
                    //登录失败
                    errCode = STATE_FAILED;
                }
            } else {
                errCode = STATE_FAILED;
            }
        } catch (Exception e) {
            e.printStackTrace();
            errCode = STATE_FAILED;
        }
        return errCode;
    }

    /**
     * 记录
     */
    private void recordResult(ConnectionRecord conRecord, int state) {
        //根据当前的状态决定是否要进行广播
        String status = (state == 0 ? "可以上网" : "无法上网");
        // Only state 0 is logged as online; every other code is logged as offline.
        Logger.log(TAG, "网络监测结果是:" + status);

        boolean sendSecurityCode = false;
        //把bssid和状态记录到缓存中去
        Integer priorStatus = -1;
        // The previous value is read and the new one written under statusLock in a single step. A
        // BSSID never seen before counts as -1 (STATE_UNKNOWN).
        synchronized (statusLock) {
            priorStatus = bssidStatus.get(conRecord.bssid);
            if (priorStatus != null) {
            } else {
                priorStatus = -1; //表示状态未知
            }
            bssidStatus.put(conRecord.bssid, Integer.valueOf(state));
        }
        //检测完成，清除对应的待检测记录
        synchronized (monitorLock) {
            // pendingCheck is cleared only if it still names the same SSID and BSSID. A request
            // queued for another network during the check therefore survives and is handled on the
            // next loop. A same-network request queued meanwhile is dropped, including its renew
            // flag.
            if (pendingCheck != null && conRecord.ssid.equals(pendingCheck.ssid) && conRecord.bssid.equals(pendingCheck
                    .bssid)) {
                pendingCheck = null;
            }
        }
        // The worker broadcasts on renew, on the first result for a BSSID, or on a change. For
        // example, a previous 0 and a new 0 without renew send nothing, while a previous 0 and a
        // new 7 broadcast 7.
        if (conRecord.renew) {
            sendSecurityCode = true;
        } else if (priorStatus != STATE_UNKNOWN) {
            if (priorStatus != state) {
                sendSecurityCode = true;
            }
        } else {
            sendSecurityCode = true;
        }


        if (sendSecurityCode) {
            Logger.log(TAG, "发送广播的时间是:" + System.currentTimeMillis() + "  sendSecurityCode=" + sendSecurityCode);
            BroadcastSender.reportSafetyDetectionStatus(conRecord.ssid, conRecord.bssid, state);
        }
    }


    /**
     * 链接发生变化的时候检查一遍客户端的连通性。
     */
    public void queueItemCheck(WifiItem wifiItem, boolean renew) {
        // Uses the item's mac field as the BSSID. Unlike queueCheck, it does not check login or
        // whether this is an own hotspot; a null item is ignored.
        if (wifiItem != null) {
            synchronized (monitorLock) {
                ConnectionRecord connectionRecord = new ConnectionRecord(StringUtils.normalize(wifiItem.ssid), wifiItem.mac,
                        renew);
                pendingCheck = connectionRecord;
                try {
                    monitorLock.notify();
                } catch (Exception ie) {
                    ie.printStackTrace();
                }
            }
        }
    }

    /**
     * 网络发生变化时触发检测
     */
    public void onNetworkChanged(boolean checkWAN) {
        // Uses the cache, so a BSSID last recorded as online is skipped, and checkWAN becomes the
        // renew flag. The notify is sent even when nothing was queued; the worker then finds no
        // record and waits again.
        scheduleCheck(true, checkWAN, null);
        synchronized (monitorLock) {
            try {
                monitorLock.notify();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as onNetworkChanged, except the caller decides whether the cached online state may skip
     * the check.
     */
    public void startMonitoring(boolean useCache, boolean checkWAN, String ssid) {
        Logger.log(TAG, "开始监测网络情况");
        scheduleCheck(useCache, checkWAN, ssid);
        synchronized (monitorLock) {
            try {
                monitorLock.notify();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检查ssid
     */
    public void queueCheck(String ssid, String bssid, boolean isManualCheck) {
        // Queues a check only for a logged-in user, a non-empty SSID and BSSID, and an own
        // hotspot. isManualCheck becomes renew, so the result is always broadcast.
        boolean isLogin = UserPrefs.isLoggedIn(LorletecApplication.getInstance());
        if (!isLogin) {
            return;
        }
        //先判断是否在白名单范围内
        boolean isIn = !TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(bssid) && WifiUtils.isOwnHotspot(ssid);
        if (isIn) {
            synchronized (monitorLock) {
                ConnectionRecord connectionRecord = new ConnectionRecord(StringUtils.normalize(ssid), bssid,
                        isManualCheck);
                pendingCheck = connectionRecord;
                try {
                    monitorLock.notify();
                } catch (Exception ie) {
                    ie.printStackTrace();
                }
            }
        } else {
            Logger.log(TAG, "非飞鸟热点，热点ssid=" + orEmptyText(ssid) + ",mac=" + orEmptyText(bssid));
        }
    }

    /**
     * Substitutes a fixed placeholder so empty or null values stay visible in the log line.
     */
    private String orEmptyText(String content) {
        if (!StringUtils.isNotEmpty(content)) {
            return "内容为空";
        } else {
            return content;
        }
    }

    /**
     * 获取网关状态
     */
    private int probeInternet(int type) {
        // A 200 response whose JSON has both status and message gives ONLINE, or UNREACHABLE when
        // it took more than 6500 ms. Any other 200 body, JSON or not, gives NEED_AUTH, as do 301,
        // 302, 303 and 307. Any other status leaves UNREACHABLE, and an exception gives ERROR.
        int checkResult = NetworkSecurityThread.STATE_UNREACHABLE;

        HttpGet httpGet = new HttpGet();
        int statusCode;
        long start = System.currentTimeMillis();
        try {
            HttpResponse response = getHttpClient().execute(httpGet);
            // check response
            statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                // The elapsed time is measured once the response headers arrive, before the body
                // is read.
                boolean isTimeout = isSlowResponse(start);
                String entityJSON = EntityUtils.toString(response.getEntity());
                try {
                    JSONObject obj = new JSONObject(entityJSON);
                    // FIXME, verify the exactly meaning of network online.
                    if (obj.has("status") && obj.has("message")) {
                        Logger.log(TAG, "验证成功，网络可用");
                        if (isTimeout) {
                            checkResult = NetworkSecurityThread.STATE_UNREACHABLE;
                        } else {
                            checkResult = NetworkSecurityThread.STATE_ONLINE;
                        }
                    } else {
                        Logger.log(TAG, "网络可用，可能需要验证");
                        checkResult = NetworkSecurityThread.STATE_NEED_AUTH;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    checkResult = NetworkSecurityThread.STATE_NEED_AUTH;
                }
            } else if (isRedirectStatus(statusCode)) {
                Logger.log(TAG, "该wifi可能需要认证请求,通过HttpStatus得到结果");
                checkResult = NetworkSecurityThread.STATE_NEED_AUTH;
            } else {
                String msg = "Error Response: " + response.getStatusLine().toString();
                Logger.log(TAG, "网络不可达，错误信息是:" + msg);
            }
        } catch (Exception e1) {
            Logger.log(TAG, "网络监测发生错误,错误信息是:" + e1.getMessage(), e1);
            checkResult = NetworkSecurityThread.STATE_ERROR;
        }

        Logger.log(TAG, "检测后的状态值是:" + checkResult + "检测花费的时间是:" + (System.currentTimeMillis() - start));
        return checkResult;
    }

    /**
     * 6000 + 500 = 6500 ms. A call taking 6501 ms counts as slow, while one taking exactly 6500 ms
     * does not.
     */
    private boolean isSlowResponse(long start) {
        //响应超过6.5秒，就提示响应异常了
        return (System.currentTimeMillis() - start > SOCKET_TIMEOUT_MS + 500);
    }

    /**
     * Only these four 3xx codes count as a redirect toward a login page; any other 3xx falls
     * through to UNREACHABLE.
     */
    private boolean isRedirectStatus(int httpStatusCode) {
        return ((httpStatusCode == 302) || (httpStatusCode == 301) || (httpStatusCode == 303) || (httpStatusCode ==
                307));
    }

    /**
     * The lookup uses only the BSSID. It returns -1 when the BSSID is empty or has no recorded
     * state.
     */
    public int getRecordedStatus(String ssid, String bssid) {
        int status = -1;
        if (StringUtils.isNotEmpty(bssid)) {
            synchronized (statusLock) {
                if (bssidStatus.containsKey(bssid)) {
                    status = bssidStatus.get(bssid);
                }
            }
        }

        return status;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * notifyAll wakes the worker if it is waiting. A worker inside a network call finishes that
     * call first, then sees the flag before recording anything.
     */
    public void stopRunning() {
        running = false;
        synchronized (monitorLock) {
            try {
                monitorLock.notifyAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        stopRunning();
        super.finalize();
    }

    /**
     * Runs on the Handler thread and sends one report to the API server. bind_mac sends c_mac,
     * c_guid and gw_id from the gateway map. The connection and authorization reports send the
     * query built by buildQuery. Missing map entries are sent as empty strings.
     */
    private class ReportTask implements Runnable {
        public final static int REPORT_NORMAL_CONN = 1; //检查是否是可以上网的接口
        public final static int REPORT_AUTHORIZED = 2; //验证码认证成功接口
        public final static int REPORT_BIND_MAC = 3; //绑定mac地址

        private int reportType = 0;
        private Map<String, String> params = null;
        /**
         * Holds the full state code, which the reports reduce to rs: 0 when online and 1
         * otherwise.
         */
        int result = -1;

        public ReportTask(int type, Map<String, String> reportParam, int state) {
            reportType = type;
            params = reportParam;
            result = state;
        }

        @Override
        public void run() {
            boolean isBind = false;
            String actionName = null;
            if (REPORT_NORMAL_CONN == reportType) {
                actionName = "app_conn";
            } else if (REPORT_AUTHORIZED == reportType) {
                actionName = "app_auth";
            } else if (REPORT_BIND_MAC == reportType) {
                isBind = true;
                actionName = "bind_mac";
            }

            // An unrecognized report type ends the task after logging, without any request.
            if (!StringUtils.isNotEmpty(actionName)) {
                Logger.log(TAG, "actionName为空");
                return;
            }

            if (!isBind) {
                String httpParams = buildQuery();
                ApiClient.requestActionWithParam(actionName, httpParams);
            } else {
                StringBuffer urlParams = new StringBuffer();

                String clientMAC = (params != null && params.containsKey("mac")) ? params.get("mac") : "";
                urlParams.append("c_mac=" + clientMAC);

                String phoneId = UserPrefs.getPhoneId();
                urlParams.append("&c_guid=" + phoneId);

                String gwId = (params != null && params.containsKey("gw_id")) ? params.get("gw_id") : "";
                urlParams.append("&gw_id=" + gwId);
                ApiClient.requestAction(actionName, urlParams.toString());
            }
        }

        /**
         * Builds the same fields as buildQuery and run() as a map keyed by parameter name.
         * gw_address here comes from NetworkUtils rather than from the gateway map.
         */
        private Map<String, Object> buildParams() {
            Map<String, Object> commParams = new HashMap<String, Object>();

            if (REPORT_NORMAL_CONN == reportType) {
                String gwId = "";
                if (params != null && params.containsKey("gw_id")) {
                    gwId = params.get("gw_id");
                }
                commParams.put("gw_id", gwId);

                String localWifiIP = NetworkUtils.getLocalAddress(getWifiManager());
                commParams.put("gw_address", localWifiIP);
                //可以上网为0，否则为1
                int nrs = (result == STATE_ONLINE) ? 0 : 1;
                commParams.put("rs", Integer.valueOf(nrs));
            } else if (REPORT_AUTHORIZED == reportType) {
                String gwId = "";
                if (params != null && params.containsKey("gw_id")) {
                    gwId = params.get("gw_id");
                }
                commParams.put("gw_id", gwId);

                int nrs = (result != STATE_ONLINE) ? 1 : 0;
                commParams.put("rs", Integer.valueOf(nrs));
            } else if (REPORT_BIND_MAC == reportType) {
                String gwId = "";
                if (params != null && params.containsKey("gw_id")) {
                    gwId = params.get("gw_id");
                }

                commParams.put("gw_id", gwId);

                String clientMac = "";
                if (params != null && params.containsKey("mac")) {
                    clientMac = params.get("mac");
                }
                commParams.put("c_mac", clientMac);

                String golbalDeviceId = UserPrefs.getPhoneId();
                commParams.put("c_guid", golbalDeviceId);
            }

            return commParams;
        }

        /**
         * c_mac comes from the saved preference, falling back to NetworkUtils.getLocalAddress and
         * then to an empty string. gw_id and gw_address come from the gateway map. For example, a
         * result of 5 yields rs=1. For the bind type this returns an empty string.
         */
        private String buildQuery() {
            StringBuilder urlParams = new StringBuilder();
            if (REPORT_NORMAL_CONN == reportType) {
                //检测是否是能够上网接口
                String phoneMAC = UserPrefs.getLocalMacAddress(LorletecApplication.getInstance());
                if (TextUtils.isEmpty(phoneMAC)) {
                    phoneMAC = NetworkUtils.getLocalAddress(getWifiManager());
                }
                if (TextUtils.isEmpty(phoneMAC)) {
                    phoneMAC = "";
                }
                urlParams.append("c_mac=" + phoneMAC);

                String gwId = "";
                if (params != null && params.containsKey("gw_id")) {
                    gwId = params.get("gw_id");
                }
                urlParams.append("&gw_id=" + gwId);

                String gwadress = "";
                if (params != null && params.containsKey("gw_address")) {
                    gwadress = params.get("gw_address");
                }

                urlParams.append("&gw_address=" + gwadress);
                //可以上网为0，否则为1
                int nrs = (result == STATE_ONLINE) ? 0 : 1;
                urlParams.append("&rs=" + nrs);
            } else if (REPORT_AUTHORIZED == reportType) {
                String mac = UserPrefs.getLocalMacAddress(LorletecApplication.getInstance());
                if (TextUtils.isEmpty(mac)) {
                    mac = NetworkUtils.getLocalAddress(getWifiManager());
                }
                if (TextUtils.isEmpty(mac)) {
                    mac = "";
                }
                urlParams.append("c_mac=" + mac);

                String gwId = "";
                if (params != null && params.containsKey("gw_id")) {
                    gwId = params.get("gw_id");
                }
                urlParams.append("&gw_id=" + gwId);
                //可以上网为0，否则为1
                int nrs = (result != STATE_ONLINE) ? 1 : 0;
                urlParams.append("&rs=" + nrs);
            }

            return urlParams.toString();
        }



    }

    /**
     * A plain value holder copied and compared by SSID and BSSID; renew forces the result to be
     * broadcast.
     */
    private class ConnectionRecord {
        public String ssid;
        public String bssid;
        public boolean renew;

        public ConnectionRecord() {
        }

        public ConnectionRecord(String ssid, String bssid, boolean renew) {
            this.ssid = ssid;
            this.bssid = bssid;
            this.renew = renew;
        }
    }


    /**
     * Built once, with 10 s connect and read timeouts and a 1024-byte socket buffer. The last
     * parameter call overwrites the handle-redirects value that setRedirecting set to true,
     * leaving it false. 3xx responses therefore reach probeInternet's redirect test instead of
     * being followed.
     */
    private static HttpClient getHttpClient() {
        if (httpClient == null) {
            httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT_MS);
            HttpConnectionParams.setSoTimeout(httpParams, CONNECT_TIMEOUT_MS);
            HttpConnectionParams.setSocketBufferSize(httpParams, 1024);
            HttpClientParams.setRedirecting(httpParams, true);
            httpParams.setParameter("http.protocol.handle-redirects", false);

            httpClient = new DefaultHttpClient(httpParams);
        }

        return httpClient;
    }
}
