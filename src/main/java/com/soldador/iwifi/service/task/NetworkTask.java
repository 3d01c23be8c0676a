/*
 * Base class for queued network requests. execute calls beforeRun and checks the mode from
 * getCondition against network state, plus the tokenValid flag in token mode. Only when that check
 * passes and needsRun agrees does it copy name and url onto the dispatcher as method and base URL
 * and call doRequest. After an attempt it records lastRunTime and clears firstRun on STATUS_OK. A
 * success returns afterRun's code, anything else is returned as is, and STATUS_SKIPPED means no
 * request was attempted.
 */
package com.soldador.iwifi.service.task;

import android.content.Context;

import com.lorletec.android.lib.utils.Logger;
import com.lorletec.android.lib.utils.NetworkUtils;
import com.soldador.iwifi.service.network.JsonClientHelper;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络请求基类 用来规范请求的流程，其中的处理流程如下 1.执行前的准备
 * 2.判断网络以及token的条件
 * 3.满足条件后，执行具体的请求[子类实现]
 * 4.处理整个请求的结果
 */
public abstract class NetworkTask implements JsonClientHelper.ResultCallback {

    /**
     * 请求成功
     */
    public static final int STATUS_OK = 0;
    /**
     * TaskQueue.runTasks stops the sequence on 5 (network unavailable) or 6 (token expired), and
     * on 3 (token timeout) it also calls onTokenTimeout.
     */
    public static final int STATUS_ERROR = 1;
    public static final int STATUS_RETRY = 2;

    /**
     * Modes returned by getCondition: 0 runs regardless of network, 1 needs a connection, and 2
     * needs a connection plus tokenValid.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_NETWORK_REQUIRED = 1;
    public static final int MODE_NETWORK_AND_TOKEN = 2;

    /**
     * token超时返回的状态码
     */
    public static final int STATUS_TOKEN_TIMEOUT = 3;

    /**
     * Returned when execute does not attempt the request; runTasks moves on to the next task.
     */
    public static final int STATUS_SKIPPED = 4;

    /**
     * 跳过（要么网络不可用、要么TOKEN超时）返回的状态码
     */
    public static final int STATUS_NETWORK_UNAVAILABLE = 5;

    public static final int STATUS_TOKEN_EXPIRED = 6;

    public static final String LAST_MODIFIED_AT_KEY = "LastModifiedAt";

    private static final String TAG = NetworkTask.class.getSimpleName();

    // 任务的类型码
    private int type;

    // 请求的方式
    protected String name = null;

    // 请求的地址
    protected String url = null;

    /**
     * Starts at construction time, so a needsRun that checked only elapsed time would wait a full
     * interval before the first run. FreeHotspotCountTask and LocationReportTask pair it with
     * firstRun.
     */
    protected long lastRunTime;

    protected boolean cancelled = false;

    /**
     * Stays true until a run returns STATUS_OK, so needsRun checks that test it keep a failing
     * task due.
     */
    protected boolean firstRun = true;

    // 当前的token是否有效
    private boolean tokenValid = false;

    public NetworkTask(String name, String url, int type) {
        this.name = name;
        this.url = url;
        this.type = type;
        this.lastRunTime = System.currentTimeMillis();
        firstRun = true;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    protected int beforeRun() {
        return STATUS_OK;
    }

    protected int afterRun() {
        return STATUS_OK;
    }

    public boolean canRetry() {
        return true;
    }

    /**
     * 根据当前的条件，获取相关的数据 1-只需要有网络即可，不需要token 2-需要网络，也需要token
     */
    public int getCondition() {
        return MODE_NETWORK_REQUIRED;
    }

    // 按照当前的条件执行具体的请求
    public int execute(JsonClientHelper dispatcher) {
        // beforeRun's return value is ignored and cannot stop the request.
        beforeRun();

        int runMode = getCondition();
        boolean hasNetwork = NetworkUtils.isNetworkConnected(getContext());
        boolean bridge = false;
        // A mode outside 0 to 2 matches no case, so bridge stays false and the task is skipped.
        switch (runMode) {
            case MODE_NONE:
                bridge = true;
                break;
            case MODE_NETWORK_REQUIRED:
                if (hasNetwork) {
                    bridge = true;
                } else {
                    Logger.log(TAG, "网络不可用，没法进行执行");
                }
                break;
            case MODE_NETWORK_AND_TOKEN:
                if (hasNetwork && tokenValid) {
                    bridge = true;
                } else {
                    Logger.log(TAG, "网络不可用或者token超时，没法进行执行");
                }
                break;
        }

        int status = STATUS_SKIPPED;
        // needsRun is checked only after the network and token condition has passed.
        if (bridge && needsRun()) {
            Logger.log(TAG, "条件满足，准备执行具体的逻辑，该类(" + this.getClass().getSimpleName() + ")的执行方式是:"
                    + (name == null ? "null" : name));
            dispatcher.setMethod(name);
            dispatcher.setBaseUrl(url);
            status = doRequest(dispatcher);
            // Recorded after every attempt, whether it succeeded or failed, so elapsed-time checks
            // in needsRun measure from the last try.
            lastRunTime = System.currentTimeMillis();
            if (STATUS_TOKEN_TIMEOUT == status) {
                Logger.log(TAG, "token超时的请求收到");
            } else if (status == STATUS_OK) {
                if (firstRun) {
                    firstRun = false;
                }
            }
        } else {
            Logger.log(TAG, "条件不满足，不执行指定的请求");
            status = STATUS_SKIPPED;
        }
        // doRequest returning 0 gives afterRun's value (0 by default), returning 1 gives 1, and a
        // skipped task gives 4.
        return status == STATUS_OK ? afterRun() : status;
    }

    /**
     * 当前的TOKEN是否有效
     */
    public boolean isTokenValid() {
        return tokenValid;
    }

    public abstract int doRequest(JsonClientHelper dispatcher);

    protected abstract Map<String, String> getParams();

    /**
     * 判断当前的网络是否可用
     */
    protected boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(getContext());
    }

    protected abstract Context getContext();

    public abstract boolean needsRun();

    public void setTokenValid(boolean tokenValid) {
        this.tokenValid = tokenValid;
    }

    /**
     * Checks StatusCode first, then resultCode, then any key that equals resultCode ignoring case;
     * -1 means none was found. A StatusCode of exactly -1 also falls through to the other keys,
     * and in the case-insensitive scan the last matching key wins.
     */
    protected int parseStatusCode(JSONObject jsonObject) throws Exception {
        int resultCode = -1;
        if (jsonObject.has("StatusCode")) {
            resultCode = jsonObject.getInt("StatusCode");
        }

        if (-1 == resultCode) {
            if (jsonObject.has("resultCode")) {
                resultCode = jsonObject.getInt("resultCode");
            } else {
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (key.equalsIgnoreCase("resultCode")) {
                        resultCode = jsonObject.getInt(key);
                    }
                }
            }
        }
        return resultCode;
    }

}
