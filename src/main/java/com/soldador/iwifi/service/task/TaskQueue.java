/*
 * Base for an ordered list of NetworkTask objects that share one JsonClientHelper. The constructor
 * creates the helper with the stored location headers and then calls the subclass's initTasks,
 * before any subclass field initializers have run. runTasks walks the list in order and checks the
 * cancel flag before each task. It stops early on network-unavailable, token-expired or
 * token-timeout status, and calls onTokenTimeout for the token timeout.
 */
package com.soldador.iwifi.service.task;

import com.lorletec.android.lib.utils.Logger;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.service.network.JsonClientHelper;
import com.soldador.iwifi.service.network.NetworkFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 维护网络任务执行顺序的基类，注意不要与线程类混淆
 *
 */
public abstract class TaskQueue {

	// 当前为该线程队列的初始状态
	private static final int STATE_IDLE = 0;

	private static final String TAG = TaskQueue.class.getSimpleName();

	/**
	 * Each task's execute resets the method and base URL on this helper, while the common headers
	 * added in the constructor apply to every request.
	 */
	private JsonClientHelper dispatcher = null;

	/**
	 * 用户初始化相关的请求基础任务的初始值，默认从100开始分步
	 */
	protected static final int BASE_TASK_CODE = 100;

	public static final String METHOD_GET = "GET";
	public static final String METHOD_DELETE = "DELETE";
	public static final String METHOD_POST = "POST";
	public static final String METHOD_PUT = "PUT";

	// 当前处理的网络任务的集合
	protected List<NetworkTask> tasks = new ArrayList<NetworkTask>();

	protected boolean enabled = true;

	// 执行结束的状态
	private boolean cancelled = false;

	protected String tag = null;

	public TaskQueue() {
		if (dispatcher == null) {
			dispatcher = NetworkFactory.createJsonHelper();
			dispatcher.addCommonHeaders(UserPrefs.getHeadersWithLocation());
		}
		// tasks already holds an empty ArrayList here, because TaskQueue's own field initializers
		// run before this constructor body.
		initTasks();
	}

	/**
	 * Also passes the flag to each task. runTasks reads only the queue's flag, and only between
	 * tasks, so a task that is already running finishes.
	 */
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
		Iterator<NetworkTask> iterator = tasks.iterator();
		while (iterator.hasNext()) {
			NetworkTask currentTask = iterator.next();
			currentTask.setCancelled(cancelled);
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public final void runTasks() {
		if (tasks != null && tasks.size() > 0) {
			Logger.log(TAG, "开始执行任务序列");
			Iterator<NetworkTask> iterator = tasks.iterator();
			while (iterator.hasNext()) {
				NetworkTask task = iterator.next();

				// Checked before each task, so a cancel that arrives during the last task has no
				// effect on this pass.
				if (cancelled) {
					Logger.log(TAG, "接收到线程结束信号,线程即将结束");
					break;
				}

				Logger.log(TAG, "当前执行的任务序列是:" + task.getClass().getSimpleName());
				int status = task.execute(dispatcher);
				// STATUS_SKIPPED and STATUS_ERROR do not stop the loop, so the next task still
				// runs.
				if (NetworkTask.STATUS_NETWORK_UNAVAILABLE == status || NetworkTask.STATUS_TOKEN_EXPIRED == status) {
					Logger.log(TAG, "网络不可用或者token已经超时，忽略所有的请求");
					break;
				} else if (NetworkTask.STATUS_TOKEN_TIMEOUT == status) {
					Logger.log("token", "得到超时的信号，需要重新获取");
					// The subclass callback runs before the loop exits, so the remaining tasks are
					// left for a later pass.
					onTokenTimeout();
					break;
				}
			}
		}
	}

	protected abstract void initTasks();

	protected abstract void onTokenTimeout();

	protected abstract void onRequestResult(JsonClientHelper dispatcher, String tag);

	protected abstract String getTag();

	protected abstract void reset();

}
