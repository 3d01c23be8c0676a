/*
 * Posted to the main thread to hand one cached object, possibly null, to the owner's
 * CacheCallback, whose type the owner checks first.
 */
package com.soldador.iwifi.network;

import com.soldador.iwifi.network.callback.CacheCallback;

class CacheObjectRunnable implements Runnable {

    final HttpRequestTask owner;

    final Object retObj;

    CacheObjectRunnable(HttpRequestTask owner, Object retObj) {
        this.owner = owner;
        this.retObj = retObj;
    }

    @Override
    public void run() {
        ((CacheCallback) owner.callback).onCacheSuccess(retObj);
    }
}
