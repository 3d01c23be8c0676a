/*
 * Posted by dispatchMapResult to call onSuccess with a map and size through the task's callback on
 * the main thread.
 */
package com.soldador.iwifi.network;

import java.util.Map;

class MapSuccessRunnable implements Runnable {
    final HttpRequestTask callback;

    final Map data;

    final int size;

    MapSuccessRunnable(HttpRequestTask callback, Map data, int size) {
        this.callback = callback;
        this.data = data;
        this.size = size;
    }

    @Override
    public void run() {
        callback.callback.onSuccess(data, size);
    }

}
