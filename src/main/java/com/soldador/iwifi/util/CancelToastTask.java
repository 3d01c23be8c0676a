/*
 * Main-thread task that cancels the shared toast and clears the reference, so the next show builds
 * a new one.
 */
package com.soldador.iwifi.util;

final class CancelToastTask implements Runnable {
	
	CancelToastTask() {	}

	@Override
	public void run() {
		if (ToastUtil.currentToast != null) {
			ToastUtil.currentToast.cancel();
			ToastUtil.currentToast = null;
		}
	}
}
