/*
 * Turns flings into panel moves for PanelSwitcher: a mostly horizontal fling covering more than 60
 * pixels goes to the previous panel when moving right and to the next when moving left.
 */
package com.landatro.android.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class PanelSwitcherGestureListener extends GestureDetector.SimpleOnGestureListener {

	final PanelSwitcher switcher;

	PanelSwitcherGestureListener(PanelSwitcher switcher) {
		this.switcher = switcher;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean result = false;

		int distanceX = (int) (e2.getX() - e1.getX());

		// minimum horizontal swipe distance
		if (Math.abs(distanceX) > 60
				&& Math.abs(velocityX) > Math.abs(velocityY)) {

			result = true;
			if (velocityX > 0) {
				switcher.showPrevious();

			} else {
				switcher.showNext();

			}

		}

		return result;
	}
}
