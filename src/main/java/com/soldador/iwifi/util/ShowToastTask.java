/*
 * Runnable posted to the main thread that shows a message through the single shared toast. On
 * first use, or after a cancel cleared the toast, it creates one with the custom layout; otherwise
 * it reuses the existing toast. Falls back to the application context when the context is null.
 */
package com.soldador.iwifi.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.soldador.iwifi.R;
import com.soldador.iwifi.base.LorletecApplication;

final class ShowToastTask implements Runnable {
	final Context context;
	final String message;
	final int duration;

	ShowToastTask(Context context, String message, int duration) {
		this.context = context;
		this.message = message;
		this.duration = duration;
	}

	@Override
	public void run() {
		if (ToastUtil.currentToast == null) {
			if (context == null) {
				ToastUtil.currentToast = new ToastUtil.TextToast(LorletecApplication.getInstance());
			} else {
				ToastUtil.currentToast = new ToastUtil.TextToast(context);
			}

			View v = LayoutInflater.from(
					context != null ? context : LorletecApplication.getInstance()).inflate(
					R.layout.view_toast_layout, null);
			ToastUtil.currentToast.setView(v);
		}
		// Text and duration are set on every run, so a reused toast shows the latest message
		// instead of stacking a second toast.
		ToastUtil.currentToast.setText(message);
		ToastUtil.currentToast.setDuration(duration);
		ToastUtil.currentToast.show();
	}
}
