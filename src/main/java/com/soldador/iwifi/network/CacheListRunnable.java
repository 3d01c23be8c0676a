/*
 * Posted to the main thread to hand a cached list to the owner's CacheCallback; the owner checks
 * the callback type before posting.
 */
package com.soldador.iwifi.network;

import com.soldador.iwifi.network.callback.CacheCallback;

import java.util.List;

class CacheListRunnable implements Runnable {
    final HttpRequestTask owner;

    final List list;

    CacheListRunnable(HttpRequestTask owner, List list) {
        this.owner = owner;
        this.list = list;
    }

    @Override
    public void run() {
        ((CacheCallback) owner.callback).onCacheSuccess(list);
    }
}
