/*
 * A FrameLayout that shows one child at a time and slides to the next or previous child on a
 * horizontal fling. A GestureDetector receives the touches, and its listener calls showNext or
 * showPrevious. Those methods swap visibility, start translate animations sized from the width,
 * and record the move in state until the incoming animation ends. Both rely on onFinishInflate and
 * onSizeChanged having run first.
 */
package com.landatro.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

class PanelSwitcher extends FrameLayout {

	private static final int SWIPE_THRESHOLD = 60;
	private GestureDetector gestureDetector;

	private static final int ANIMATION_DURATION = 400;

	private static final int STATE_IDLE = 1;
	private static final int STATE_NEXT = 2;
	private static final int STATE_PREVIOUS = 3;

	private int currentIndex = 0;
	/**
	 * Starts at 0, which matches none of the state constants, so the first swipe in either
	 * direction is accepted.
	 */
	private int state;

	private View[] panels;
	private View firstPanel;
	private View secondPanel;

	private int width;

	private TranslateAnimation enterFromRight;
	private TranslateAnimation exitToLeft;
	private TranslateAnimation enterFromLeft;
	private TranslateAnimation exitToRight;

	// A move is over once its panel has come in, and the next swipe either way may start.
	private final Animation.AnimationListener idleOnEnd = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			state = STATE_IDLE;
		}
	};

	public PanelSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);

		gestureDetector = new GestureDetector(context,
				new PanelSwitcherGestureListener(this));
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		width = w;

		// changing animations accoring to widget width
		enterFromRight = new TranslateAnimation(width, 0, 0, 0);
		exitToLeft = new TranslateAnimation(0, -width, 0, 0);
		enterFromLeft = new TranslateAnimation(-width, 0, 0, 0);
		exitToRight = new TranslateAnimation(0, width, 0, 0);

		enterFromRight.setDuration(ANIMATION_DURATION);
		exitToLeft.setDuration(ANIMATION_DURATION);
		enterFromLeft.setDuration(ANIMATION_DURATION);
		exitToRight.setDuration(ANIMATION_DURATION);

		// Only the entering animations reset state, so a move counts as in progress until the
		// incoming panel has fully arrived.
		enterFromRight.setAnimationListener(idleOnEnd);
		enterFromLeft.setAnimationListener(idleOnEnd);
	}

	@Override
	protected void onFinishInflate() {
		// The panels are taken from the inflated children; only the one at currentIndex stays
		// visible, and the rest are GONE.
		panels = new View[getChildCount()];

		for (int i = 0; i < panels.length; i++) {
			panels[i] = getChildAt(i);
			if (i != currentIndex) {
				panels[i].setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);

		// Returning true keeps the move and up events of a gesture coming to this view after its
		// down event.
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returns true once a fling is recognised, which takes the rest of that gesture away from
		// the child views.
		return gestureDetector.onTouchEvent(event);
	}

	void showNext() {
		// While a move animates, a second move in the same direction is refused, but a move the
		// other way is allowed; from index 0 of three panels, two quick left flings reach only
		// index 1.
		if (currentIndex < panels.length - 1 && state != STATE_NEXT) {
			panels[currentIndex + 1].setVisibility(View.VISIBLE);
			panels[currentIndex + 1].startAnimation(enterFromRight);

			panels[currentIndex].startAnimation(exitToLeft);
			panels[currentIndex].setVisibility(View.GONE);

			currentIndex++;
			state = STATE_NEXT;
		}
	}

	void showPrevious() {
		if (currentIndex > 0 && state != STATE_PREVIOUS) {
			panels[currentIndex - 1].setVisibility(View.VISIBLE);
			panels[currentIndex - 1].startAnimation(enterFromLeft);

			panels[currentIndex].startAnimation(exitToRight);
			panels[currentIndex].setVisibility(View.GONE);

			currentIndex--;
			state = STATE_PREVIOUS;
		}
	}

	int getCurrentIndex() {
		return currentIndex;
	}

}
