/*
 * Posted by dispatchObjectResult to call onSuccess with a parsed object and status through the
 * task's callback on the main thread.
 */
package com.soldador.iwifi.network;

class ObjectSuccessRunnable implements Runnable {
    final HttpRequestTask callback;

    final Object data;

    final int status;

    ObjectSuccessRunnable(HttpRequestTask callback, Object data, int status) {
        this.callback = callback;
        this.data = data;
        this.status = status;
    }

    @Override
    public void run() {
        callback.callback.onSuccess(data, status);
    }
}
