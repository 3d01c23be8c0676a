/*
 * Posted to the main thread to deliver a parsed list with its page count and status, as
 * dispatchListResult does directly otherwise.
 */
package com.soldador.iwifi.network;

import java.util.List;

class ListSuccessRunnable implements Runnable {
    final HttpRequestTask owner;

    final List data;

    final int size;

    final int status;

    ListSuccessRunnable(HttpRequestTask owner, List data, int size, int status) {
        this.owner = owner;
        this.data = data;
        this.size = size;
        this.status = status;
    }

    @Override
    public void run() {
        owner.callback.onSuccess(data, size, status);
    }

}
