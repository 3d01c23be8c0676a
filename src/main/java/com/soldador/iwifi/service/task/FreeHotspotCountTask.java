/*
 * Periodic network task that fetches a message count from the server and adds it to the locally
 * stored count. For a logged-in user, doRequest builds the URL with
 * ApiClient.buildMessageUrlV2(true) and fetches it through the queue's shared JsonClientHelper. On
 * errCode 0 it saves data.send_time and adds a positive data.number through UserPrefs. needsRun
 * lets NetworkTask.execute run it until its first success and then only after more than five
 * minutes have passed since the last attempt.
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

import org.json.JSONObject;

public class FreeHotspotCountTask extends NetworkTask {

    public static final String TAG = FreeHotspotCountTask.class.getSimpleName();

    // 五分钟更新一次
    private static final long REFRESH_INTERVAL_MS = 5 * 60 * 1000;

    /**
     * name is the HTTP method and url the base URL that NetworkTask.execute puts on the dispatcher
     * before calling doRequest.
     */
    public FreeHotspotCountTask(String name, String url, int type) {
        super(name, url, type);
    }

    @Override
    public int doRequest(JsonClientHelper dispatcher) {
        // Stays STATUS_OK when the user is not logged in. A skipped request therefore counts as a
        // success and clears NetworkTask.firstRun.
        int code = STATUS_OK;
        if (!UserPrefs.isLoggedIn(LorletecApplication.getInstance())) {
            Logger.log(TAG, "用户还没有登录,请登录后再做相关的操作");
        } else {
            try {
                // This replaces the base URL that execute set from url, which is null for this
                // task in InitialTaskQueue.
                String baseUrl = ApiClient.buildMessageUrlV2(true);
                if (TextUtils.isEmpty(baseUrl)) {
                    return STATUS_ERROR;
                }
                Logger.log(TAG, "请求的地址是:" + baseUrl);
                dispatcher.setBaseUrl(baseUrl);
                String response = dispatcher.getAsString(getParams());
                Logger.log(TAG, "目前请求的结果是:" + response);
                if (!TextUtils.isEmpty(response)) {
                    JSONObject jsonObject = new JSONObject(response);

                    // A response without errCode counts as STATUS_ERROR (1), and errCode 0 matches
                    // STATUS_OK. For example, {"errCode":0,"data":{"number":3}} adds 3 to the
                    // count.
                    int errCode = jsonObject.has("errCode") ? jsonObject
                            .getInt("errCode") : STATUS_ERROR;

                    if (errCode == STATUS_OK) {
                        Logger.log(TAG, "请求数据成功");
                        // 解析数据时出错仍视为请求成功
                        try {
                            // A missing data object makes getJSONObject throw. The inner catch
                            // then logs the error, and the result stays STATUS_OK.
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            if (jsonData != null && jsonData.has("send_time")) {
                                long t = jsonData.getLong("send_time");
                                UserPrefs.setLastMsgCountTime(t);
                            }
                            if (jsonData != null && jsonData.has("number")) {
                                int freeHotspotCount = jsonData.getInt("number");
                                // Zero or negative numbers leave the stored count unchanged.
                                if (freeHotspotCount > 0) {
                                    UserPrefs.addMsgCount(LorletecApplication.getInstance(), freeHotspotCount, true, false);
                                }
                            }
                        } catch (Exception e) {
                            Logger.log(TAG, "请求发生错误，错误信息是:" + e.getMessage(), e);
                        }
                    } else {
                        code = STATUS_ERROR;
                    }
                } else {
                    code = STATUS_ERROR;
                }
            } catch (Exception e) {
                // Network and JSON failures outside the data parsing land here and turn the result
                // into STATUS_ERROR.
                Logger.log(TAG, "请求发生错误，错误信息是:" + e.getMessage(), e);
                code = STATUS_ERROR;
            }
        }
        return code;
    }

    @Override
    public boolean needsRun() {
        // lastRunTime is set when the task is constructed and after every attempted request. Once
        // a run has succeeded, the next run needs more than 300000 ms to have passed.
        return firstRun || System.currentTimeMillis() - lastRunTime > REFRESH_INTERVAL_MS;
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }

    /**
     * The JsonClientHelper.ResultCallback hooks are empty; doRequest handles the result itself.
     */
    @Override
    public void onResultCode(int code) {
    }

    @Override
    protected Context getContext() {
        // NetworkTask.execute uses this context for its connectivity check.
        return LorletecApplication.getInstance();
    }

    @Override
    public void onExtraInfo(Map<String, Object> map) {
    }

}
