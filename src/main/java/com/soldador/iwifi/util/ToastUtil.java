/*
 * Toast helpers that post every show and cancel to a lazily created main-looper Handler, so the
 * toast itself is touched only on the UI thread, in posting order. The resource-id and text
 * helpers substitute the application context for a null one. The show and cancel tasks share the
 * static currentToast, so repeated calls update one toast rather than queueing several.
 */
package com.soldador.iwifi.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.soldador.iwifi.base.LorletecApplication;

/**
 * 显示Toast
 * 
 */
public class ToastUtil {

	public static final int DEFAULT_DURATION = 3000;

	/**
	 * ShowToastTask and CancelToastTask read and write it from tasks that run on the main looper.
	 */
	static Toast currentToast;

	private static Handler mainHandler;

	/**
	 * 显示Toast
	 * 
	 * @param msgId
	 */
	public static void showToast(Context context, int msgId) {
		if (context == null) {
			context = LorletecApplication.getInstance();
		}

		// msgId must be a valid string resource; otherwise getString throws on the caller's
		// thread, before anything is posted.
		String msg = context.getResources().getString(msgId);

		showToastInternal(context, msg, Toast.LENGTH_SHORT);
	}

	/**
	 * 显示Toast
	 * 
	 * @param msgId
	 */
	public static void showToastWithDuration(Context context, int msgId,
			int duration) {
		if (context == null) {
			context = LorletecApplication.getInstance();
		}

		String msg = context.getResources().getString(msgId);

		showToastInternal(context, msg, duration);
	}

	/**
	 * 显示Toast
	 * 
	 * @param msg
	 */
	public static void showToastText(Context context, String msg) {
		if (context == null) {
			context = LorletecApplication.getInstance();
		}

		showToastInternal(context, msg, Toast.LENGTH_SHORT);
	}

	/**
	 * 显示Toast
	 * 
	 * @param msg
	 */
	public static void showToastInternal(Context context, String msg,
			int duration) {
		// Created on first use, so any entry point can be the first one called.
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		mainHandler.post(new ShowToastTask(context, msg, duration));
	}
	
	/**
	 * 取消Toast
	 */
	public static void cancelToast() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		mainHandler.post(new CancelToastTask());
	}

	/**
	 * Toast subclass whose setText writes into the custom view when that view is itself a
	 * TextView. Otherwise it defers to Toast.setText, which works only with the standard layout
	 * from Toast.makeText.
	 */
	static class TextToast extends Toast {
		public TextToast(Context context) {
			super(context);
		}

		private TextView textView;

		@Override
		public void setView(View view) {
			super.setView(view);

			if (view instanceof TextView) {
				textView = (TextView) view;
			}
		}

		@Override
		public void setText(CharSequence s) {
			if (textView != null) {
				textView.setText(s);
			} else {
				super.setText(s);
			}
		}
	}
}
