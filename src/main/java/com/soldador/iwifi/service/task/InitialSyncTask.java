/*
 * Reports locally recorded message actions to the server in batches, one status per run, at most
 * once a minute. doRequest reads all pending actions and picks those with the first action's
 * status. It sends their message ids, comma-joined, with that status in one URL. It deletes
 * exactly those local rows only when the reply's errCode equals STATUS_OK. Actions with other
 * statuses, and rows from failed runs, stay stored and go out on later runs.
 */
package com.soldador.iwifi.service.task;

import android.content.Context;
import android.text.TextUtils;

import com.lorletec.android.lib.utils.Logger;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.data.ApiClient;
import com.soldador.iwifi.data.MessageDao;
import com.soldador.iwifi.entity.SystemMessageActionItem;
import com.soldador.iwifi.service.network.JsonClientHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 消息状态同步: the message actions recorded locally (MessageDao.ActionDao, e.g. read = 2) are
 * reported to /v1/message_report_status.json and deleted once the server accepts them.
 */
public class InitialSyncTask extends NetworkTask {

    public static final String TAG = InitialSyncTask.class.getSimpleName();

    // 一分钟同步一次
    private static final long REFRESH_INTERVAL_MS = 60 * 1000;

    public InitialSyncTask(String name, String url, int type) {
        super(name, url, type);
    }

    @Override
    public int doRequest(JsonClientHelper dispatcher) {
        int code = STATUS_OK;
        if (!UserPrefs.isLoggedIn(LorletecApplication.getInstance())) {
            Logger.log(TAG, "用户还没有登录,请登录后再做相关的操作");
            // When no user is logged in, stored actions are left untouched and the run counts as
            // OK.
            return code;
        }
        try {
            List<SystemMessageActionItem> actions = MessageDao.ActionDao.getActions();
            if (actions == null || actions.isEmpty()) {
                // Nothing pending counts as success.
                return code;
            }
            // One request per status: the actions with the first item's status go now, the
            // others on a later run.
            int status = actions.get(0).status;
            StringBuilder msgIds = new StringBuilder();
            List<String> actionIds = new ArrayList<String>();
            for (SystemMessageActionItem item : actions) {
                if (item.status == status) {
                    // The comma goes only before the second and later ids, so the list has no
                    // leading comma.
                    msgIds.append(msgIds.length() > 0 ? "," : "").append(item.msgId);
                    // The local row ids are kept apart from the message ids because deleteActions
                    // removes rows by these ids.
                    actionIds.add(String.valueOf(item.id));
                }
            }
            String baseUrl = ApiClient.buildMessageReportStatusUrl(msgIds.toString(), status);
            if (TextUtils.isEmpty(baseUrl)) {
                return STATUS_ERROR;
            }
            Logger.log(TAG, "请求的地址是:" + baseUrl);
            dispatcher.setBaseUrl(baseUrl);
            String response = dispatcher.getAsString(getParams());
            Logger.log(TAG, "目前请求的结果是:" + response);
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                // A reply without errCode counts as STATUS_ERROR, so the rows are kept.
                int errCode = jsonObject.has("errCode") ? jsonObject.getInt("errCode") : STATUS_ERROR;
                if (errCode == STATUS_OK) {
                    // Deleting only after the server accepts means a failed report is sent again
                    // on the next run.
                    MessageDao.ActionDao.deleteActions(actionIds);
                } else {
                    code = STATUS_ERROR;
                }
            } else {
                // An empty response is an error and the rows stay.
                code = STATUS_ERROR;
            }
        } catch (Exception e) {
            Logger.log(TAG, "请求发生错误，错误信息是:" + e.getMessage(), e);
            // A JSON parse failure lands here too and keeps the rows.
            code = STATUS_ERROR;
        }
        return code;
    }

    @Override
    public boolean needsRun() {
        // firstRun, or more than 60000 ms since lastRunTime.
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
