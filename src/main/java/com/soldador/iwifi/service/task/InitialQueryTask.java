/*
 * Sends the alive ping at most every five minutes while the user is logged in. needsRun decides
 * from the firstRun and lastRunTime fields of NetworkTask whether doRequest should run. doRequest
 * puts the ping URL into the dispatcher and requests it. The response is only logged, and the
 * result hooks do nothing.
 */
package com.soldador.iwifi.service.task;

import android.content.Context;
import android.text.TextUtils;

import com.lorletec.android.lib.utils.Logger;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.data.ApiClient;
import com.soldador.iwifi.service.network.JsonClientHelper;

import java.util.Map;

/**
 * 在线状态上报: while the service runs, sends the alive ping (ApiClient.buildAliveUrl, act=alive)
 * to the stat server.
 */
public class InitialQueryTask extends NetworkTask {

    public static final String TAG = InitialQueryTask.class.getSimpleName();

    // 五分钟上报一次
    private static final long REFRESH_INTERVAL_MS = 5 * 60 * 1000;

    public InitialQueryTask(String name, String url, int type) {
        super(name, url, type);
    }

    @Override
    public int doRequest(JsonClientHelper dispatcher) {
        int code = STATUS_OK;
        // When no user is logged in, no request is sent and the run still returns STATUS_OK.
        if (!UserPrefs.isLoggedIn(LorletecApplication.getInstance())) {
            Logger.log(TAG, "用户还没有登录,请登录后再做相关的操作");
        } else {
            try {
                String baseUrl = ApiClient.buildAliveUrl();
                if (TextUtils.isEmpty(baseUrl)) {
                    // An empty URL ends the run with an error before any request.
                    return STATUS_ERROR;
                }
                Logger.log(TAG, "请求的地址是:" + baseUrl);
                dispatcher.setBaseUrl(baseUrl);
                // getParams() is null here, so everything the request carries is in the URL built
                // above.
                String response = dispatcher.getAsString(getParams());
                Logger.log(TAG, "目前请求的结果是:" + response);
            } catch (Exception e) {
                Logger.log(TAG, "请求发生错误，错误信息是:" + e.getMessage(), e);
                // Any exception, including one from building the URL, becomes STATUS_ERROR.
                code = STATUS_ERROR;
            }
        }
        return code;
    }

    @Override
    public boolean needsRun() {
        // The comparison is strict, so at exactly 300000 ms it still waits; firstRun forces the
        // first run.
        return firstRun || System.currentTimeMillis() - lastRunTime > REFRESH_INTERVAL_MS;
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }

    @Override
    public void onResultCode(int code) {
    }

    @Override
    protected Context getContext() {
        return LorletecApplication.getInstance();
    }

    @Override
    public void onExtraInfo(Map<String, Object> map) {
    }

}
