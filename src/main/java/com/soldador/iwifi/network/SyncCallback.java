/*
 * Turns an asynchronous result into a blocking one. Each outcome stores its value in the owner's
 * ResultHolder, sets done and notifies under the holder's lock, which wakes the waiting loop in
 * requestSync. A failure stores null, so the waiter receives null.
 */
package com.soldador.iwifi.network;

import com.soldador.iwifi.network.callback.BaseCallback;

import java.util.List;

class SyncCallback extends BaseCallback {

	final SyncRequestThread owner;

	SyncCallback(SyncRequestThread owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess(List<Object> list, int code, int count) {
		synchronized (owner.holder) {
			owner.holder.value = list;
			owner.holder.done = true;
			owner.holder.notify();
		}
	}

	@Override
	public void onSuccess(Object data, int code) {
		synchronized (owner.holder) {
			owner.holder.value = data;
			owner.holder.done = true;
			owner.holder.notify();
		}
	}

	@Override
	public void onFailed(String message, int code) {
		synchronized (owner.holder) {
			owner.holder.value = null;
			owner.holder.done = true;
			owner.holder.notify();
		}
	}

	@Override
	public boolean isCallBackOnUIThread() {
		return false;
	}

	@Override
	public boolean isPrintLog() {
		// Logging follows the caller's callback when it is a BaseCallback; otherwise logging is
		// off.
		if (owner.callback instanceof BaseCallback) {
			return ((BaseCallback) owner.callback).isPrintLog();
		}
		return false;
	}
}
