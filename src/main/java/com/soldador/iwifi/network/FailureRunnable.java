/*
 * Posted to the main thread to call the task's callback onFailed, as dispatchFailure does directly
 * when not posting.
 */
package com.soldador.iwifi.network;

class FailureRunnable implements Runnable {
    final HttpRequestTask callback;

    final String errorMsg;

    final int errorCode;

    FailureRunnable(HttpRequestTask callback, String errorMsg, int errorCode) {
        this.callback = callback;
        this.errorMsg = errorMsg;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        callback.callback.onFailed(errorMsg, errorCode);
    }
}
