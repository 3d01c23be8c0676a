/*
 * Adds cache-hit hooks to the request defaults for one object, a map of lists keyed by int, or a
 * list, all empty by default. Each subclass must answer needSaveCache.
 */
package com.soldador.iwifi.network.callback;

import java.util.List;
import java.util.Map;

public abstract class CacheCallback extends BaseCallback {

    /**
     * 获取缓存数据回调
     */
    public void onCacheSuccess(Object object) {
    }

    public void onCacheSuccess(Map<Integer, List<Object>> dataMap) {
    }

    /**
     * list 缓存
     */
    public void onCacheSuccess(List<Object> dataList) {

    }

    /**
     * 是否需要缓存
     */
    public abstract boolean needSaveCache();

}
