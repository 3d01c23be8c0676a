/*
 * Runs HTTP work on one shared ThreadPoolExecutor, but only when a connectivity check passes. If
 * the network is down or the pool rejects the task, nothing runs. An HttpRequestTask then gets
 * onStatus with NETWORK_UNAVAILABLE or REQUEST_EXCEPTION, and submit returns null, so callers must
 * null-check the Future.
 */
package com.soldador.iwifi.network;

import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.util.CommonUtils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 此线程池用于处理http请求。
 */
public class HttpThreadPool {

    private HttpThreadPool() {
    }

    private static final int CORE_POOL_SIZE = 5;
    private static final int MAX_POOL_SIZE = 100;
    private static final int KEEP_ALIVE_TIME = 20 * 1000;
    /**
     * Holds at most 200 waiting tasks, and the pool grows past 5 threads only once this queue is
     * full. For example, with 5 busy threads and 200 waiting tasks, the next submit starts a sixth
     * thread.
     */
    private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(200);;
    private static ThreadFactory threadFactory = new NamedThreadFactory();
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
            KEEP_ALIVE_TIME, TimeUnit.SECONDS, workQueue, threadFactory);

    public static Future<?> submit(Runnable task) {

        if (com.lorletec.android.lib.utils.NetworkUtils.isNetworkConnected(LorletecApplication.getInstance())) {// 判断网络是否可用，防止执行花长时间去请求
            try {

                // Drops cancelled tasks still waiting in the queue, which frees slots before the
                // new task is offered.
                executor.purge();
                Future<?> future = executor.submit(task);
                return future;

            } catch (Exception e) {
                // Reached for example when all 100 threads are busy and the queue is full, because
                // the default policy throws RejectedExecutionException.
                e.printStackTrace();

                executor.remove(task);

                if (task instanceof HttpRequestTask) {
                    HttpRequestTask realTask = (HttpRequestTask) task;
                    realTask.onStatus(APIHttpConstants.HttpCode.REQUEST_EXCEPTION.getCode(),
                        APIHttpConstants.HttpCode.REQUEST_EXCEPTION.getMessage());// 请求带异常，
                                                                                  // 调用处理方法
                }

            }
        } else {
            executor.remove(task);

            if (task instanceof HttpRequestTask) {
                HttpRequestTask realTask = (HttpRequestTask) task;
                realTask.onStatus(APIHttpConstants.HttpCode.NETWORK_UNAVAILABLE.getCode(),
                    APIHttpConstants.HttpCode.NETWORK_UNAVAILABLE.getMessage());// 网络不可用，调用处理方法
            }

        }

        // Both failure paths end here with null; only a successful submit returns a Future.
        return null;
    }

}
