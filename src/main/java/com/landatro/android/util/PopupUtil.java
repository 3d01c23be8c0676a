/*
 * Dismisses a PopupWindow only when it is non-null and showing, printing any Throwable from
 * dismiss() instead of throwing.
 */
package com.landatro.android.util;

import android.widget.PopupWindow;

public class PopupUtil {
    public static void dismissSafely(final PopupWindow window){
		if(window != null && window.isShowing()){
			try{
				window.dismiss();
			}
			catch(final Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
