/*
 * Deferred toast for a string resource. The fields capture the request, and run builds, positions
 * and shows the toast on whichever thread executes it.
 */
package com.landatro.android.util;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

final class ToastResourceTask implements Runnable {

	final Context ct;
	final int resourceInt;
	final int length;
	final int gravity;
	final View view;

	ToastResourceTask(Context ct, int resourceInt, int length, int gravity,
			View view) {
		this.ct = ct;
		this.resourceInt = resourceInt;
		this.length = length;
		this.gravity = gravity;
		this.view = view;
	}

	public void run() {
		Toast toast = Toast.makeText(ct, resourceInt, length);
		toast.setGravity(gravity, 0, 0);
		// The extra view goes at index 0 of the default toast layout, above the message.
		if (view != null) {
			((LinearLayout) toast.getView()).addView(view, 0);
		}
		toast.show();
	}
}
