/*
 * Startup task queue that runs its four tasks in the order they are added: message count, query,
 * sync, then location report. All four use GET with a null URL. TaskQueue.runTasks stops the
 * sequence early on a network, token-expiry or token-timeout status, and this queue takes no
 * action on a timeout.
 */
package com.soldador.iwifi.service.task;

import com.lorletec.android.lib.utils.Logger;
import com.soldador.iwifi.service.network.JsonClientHelper;

/**
 * 初始化时依次执行的网络任务队列
 */
public class InitialTaskQueue extends TaskQueue {

    /**
     * Codes step up from BASE_TASK_CODE (100); TASK_CODE_103 is not used by any task in initTasks.
     */
    public static final int FREE_HOTSPOT_TASK_CODE = BASE_TASK_CODE;

    public static final int TASK_CODE_101 = BASE_TASK_CODE + 1;

    public static final int TASK_CODE_102 = BASE_TASK_CODE + 2;

    public static final int TASK_CODE_103 = BASE_TASK_CODE + 3;

    public static final int TASK_CODE_104 = BASE_TASK_CODE + 4;

    private static final String TAG2 = InitialTaskQueue.class.getSimpleName();

    @Override
    protected void initTasks() {
        // TaskQueue's constructor calls this method, so the list is filled before runTasks can
        // run. List order decides run order regardless of code, so task 104 runs before 101.
        tasks.add(new FreeHotspotCountTask(METHOD_GET, null, FREE_HOTSPOT_TASK_CODE));

        tasks.add(new InitialQueryTask(METHOD_GET, null, TASK_CODE_104));

        tasks.add(new InitialSyncTask(METHOD_GET, null, TASK_CODE_101));

        tasks.add(new LocationReportTask(METHOD_GET, null, TASK_CODE_102));

        Logger.log(TAG2, "添加执行的任务成功");
    }

    @Override
    protected void onTokenTimeout() {
    }

    @Override
    protected void onRequestResult(JsonClientHelper dispatcher, String tag) {
    }

    @Override
    protected void reset() {
        // Only re-enables the queue; it clears neither the task list nor the cancelled flag.
        enabled = true;
    }

    @Override
    protected String getTag() {
        return null;
    }

}
