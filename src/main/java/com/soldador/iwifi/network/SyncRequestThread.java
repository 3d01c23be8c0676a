/*
 * Worker thread that holds the ResultHolder and the caller's callback; the SyncCallback created in
 * run reaches both through its owner field.
 */
package com.soldador.iwifi.network;

import com.soldador.iwifi.network.callback.ResultCallback;

final class SyncRequestThread extends Thread {

	final SyncHttpClientUtil.ResultHolder holder;
	final ResultCallback callback;

	SyncRequestThread(SyncHttpClientUtil.ResultHolder holder, ResultCallback callback) {
		this.holder = holder;
		this.callback = callback;
	}

	@Override
	public void run() {
		new SyncCallback(this);
	}

}
