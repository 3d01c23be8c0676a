/*
 * Looks up the stored response body for the task's request URL, off the main thread, and hands any
 * non-empty text to the task for parsing and cache delivery.
 */
package com.soldador.iwifi.network;

import android.text.TextUtils;

import com.lorletec.android.lib.utils.ConfigCacheUtil;
import com.soldador.iwifi.base.LorletecApplication;

/** 后台线程加载本地缓存并分发给回调 */
class CacheLoadThread extends Thread {

    final HttpRequestTask task;

    CacheLoadThread(HttpRequestTask task) {
        super();
        this.task = task;
    }

    @Override
    public void run() {
        // Without a URL there is no cache key, so nothing loads.
        String fullUrl = task.buildRequestUrl(task.method, task.url);
        if (TextUtils.isEmpty(fullUrl)) {
            return;
        }

        String cached = ConfigCacheUtil.getUrlCache(LorletecApplication.getInstance(), fullUrl, ConfigCacheUtil.ConfigCacheModel.CONFIG_CACHE_MODEL_FOREVER);

        if (!TextUtils.isEmpty(cached)) {
            task.dispatchCachedText(cached);
        }
    }
}
