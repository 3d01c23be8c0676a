/*
 * Sets or reads the progress of a ProgressBar found by id through ViewUtil.findView; setProgress
 * returns the bar or null, and a missing bar reads as 0.
 */
package com.landatro.android.util;

import android.widget.ProgressBar;

public class ProgressBarUtil {
    public static ProgressBar setProgress(final Object o, final int id, final int progress) {
        ProgressBar v = (ProgressBar) ViewUtil.findView(o, id);
            if (v != null) { v.setProgress(progress); }

        return v;
    }

	public static int getProgress(final Object o, final int id, final int progress){
        final ProgressBar v = (ProgressBar) ViewUtil.findView(o, id);
		return (v != null) ? v.getProgress() : 0;
	}
}
