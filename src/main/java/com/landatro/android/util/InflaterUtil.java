/*
 * Clones the activity's inflater so that layouts take their resources from mContext while custom
 * view classes load through the activity's class loader.
 */
package com.landatro.android.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;

public class InflaterUtil {

    
	public static LayoutInflater cloneLayoutInflater(Activity activity,Context mContext){
		LayoutInflater inflater = activity.getLayoutInflater().cloneInContext(
				new ActivityContextWrapper(mContext,activity));
		return inflater;
	}
	
}
