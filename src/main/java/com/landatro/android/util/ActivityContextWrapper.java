/*
 * Delegates to a base context but answers getClassLoader with the loader of the activity's class,
 * so class lookups through this context resolve against the activity.
 */
package com.landatro.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

final class ActivityContextWrapper extends ContextWrapper {

	final Activity activity;

	ActivityContextWrapper(Context context,Activity activity) {
		super(context);
		this.activity = activity;
	}

	@Override
	public ClassLoader getClassLoader() {
		return activity.getClass().getClassLoader();
	}

}
