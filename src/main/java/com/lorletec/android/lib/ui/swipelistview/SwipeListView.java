/*
 * Watches each touch to tell a horizontal row drag apart from normal list scrolling and taps. Once
 * a drag starts, the list takes over the gesture and moves the front view with the finger. On
 * release it snaps the row open or closed at half the open distance. Opened rows are remembered by
 * position, and layoutChildren reapplies that state and the click handlers each time rows are laid
 * out or recycled.
 */
package com.lorletec.android.lib.ui.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

/**
 * ListView whose rows hold a front view over a back view (ids "front" or "frontview", and "back"
 * in the app's resources). Dragging a row to the left opens it: the front view slides left so that
 * it keeps leftOffset pixels of the row visible, revealing the back view. Taps on the front and
 * back views go to the BaseSwipeListViewListener.
 */
public class SwipeListView extends ListView {

    private BaseSwipeListViewListener swipeListViewListener;

    /**
     * Adapter positions of opened rows; off-screen rows keep their state here and get it back in
     * layoutChildren.
     */
    private final Set<Integer> openedPositions = new HashSet<Integer>();

    private int leftOffset = 0;

    /**
     * -1 means unset, so the open distance comes from leftOffset and the list's width.
     */
    private int rightViewWidth = -1;

    private final int touchSlop;

    private final int frontId;

    private final int backId;

    /**
     * Where the current gesture started and the row under it; swiping turns true once the gesture
     * becomes a drag.
     */
    private float downX, downY;

    private int swipePosition = INVALID_POSITION;

    private boolean swiping = false;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int front = getId(context, "front");
        // The front id falls back to "frontview"; getIdentifier gives 0 for a missing name.
        frontId = front != 0 ? front : getId(context, "frontview");
        backId = getId(context, "back");
    }

    private static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        this.swipeListViewListener = listener;
    }

    /**
     * Part of the row, in pixels from the left, that the front view still covers when opened.
     */
    public void setLeftOffset(int leftOffset) {
        this.leftOffset = leftOffset;
        this.rightViewWidth = -1;
    }

    /**
     * Width of the back view that an opened row reveals.
     */
    public void setRightViewWidth(int rightViewWidth) {
        // The setLeftOffset call clears rightViewWidth, so rightViewWidth is set again afterwards.
        // With a 1080-pixel screen and a width of 300, leftOffset becomes 780.
        setLeftOffset(getResources().getDisplayMetrics().widthPixels - rightViewWidth);
        this.rightViewWidth = rightViewWidth;
    }

    public boolean isItemOpened(int position) {
        return openedPositions.contains(position);
    }

    public void closeItem(int position) {
        // State is cleared even when the row is off screen; only a visible row animates back.
        openedPositions.remove(position);
        View front = getFrontView(position);
        if (front != null) {
            front.animate().translationX(0);
        }
    }

    private void openItem(int position) {
        openedPositions.add(position);
        View front = getFrontView(position);
        if (front != null) {
            front.animate().translationX(-getOpenDistance());
        }
    }

    private int getOpenDistance() {
        // Example without a fixed width: a list 1080 wide and a leftOffset of 780 give 300, and a
        // leftOffset wider than the list gives 0.
        if (rightViewWidth >= 0) {
            return rightViewWidth;
        }
        // getWidth is 0 before the first layout, so the screen width is used instead.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return Math.max(0, width - leftOffset);
    }

    private View getFrontView(int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        return row == null ? null : row.findViewById(frontId);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Rows are recycled: bind the click handlers and the opened state of each visible row.
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            int position = getFirstVisiblePosition() + i;
            View front = row.findViewById(frontId);
            View back = row.findViewById(backId);
            if (front != null) {
                front.setOnClickListener(frontClick);
                // Set in both cases because a recycled row may still carry the translation of the
                // row it showed before.
                front.setTranslationX(isItemOpened(position) ? -getOpenDistance() : 0);
            }
            if (back != null) {
                back.setOnClickListener(backClick);
            }
        }
    }

    private final OnClickListener frontClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position is looked up at click time, so a recycled row reports its current item.
            int position = getPositionForView(v);
            if (swipeListViewListener != null && position != INVALID_POSITION) {
                swipeListViewListener.onClickFrontView(position);
            }
        }
    };

    private final OnClickListener backClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = getPositionForView(v);
            if (swipeListViewListener != null && position != INVALID_POSITION) {
                swipeListViewListener.onClickBackView(position);
            }
        }
    };

    /**
     * Returns true once the touch turns into a horizontal drag of a row.
     */
    private boolean trackSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swipePosition = pointToPosition((int) downX, (int) downY);
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A drag needs a known row, movement past the touch slop, and more horizontal than
                // vertical travel. With a slop of 16, dx 20 and dy 5 start one, but dx 20 and dy
                // 25 do not.
                if (!swiping && swipePosition != INVALID_POSITION
                        && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                }
                break;
            default:
                break;
        }
        return swiping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once a drag starts this returns true, which takes the rest of the gesture away from the
        // row's children.
        return trackSwipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Taps and vertical scrolls stay with ListView; trackSwipe runs again here for events that
        // no child took, which leaves its state unchanged.
        if (!trackSwipe(ev)) {
            return super.onTouchEvent(ev);
        }
        View front = getFrontView(swipePosition);
        int distance = getOpenDistance();
        float start = isItemOpened(swipePosition) ? -distance : 0;
        // Offset from the row's resting place, kept between -distance and 0. With a distance of
        // 300, a closed row dragged 200 to the left sits at -200, and dragging right cannot pass
        // 0.
        float x = Math.max(-distance, Math.min(0, start + ev.getX() - downX));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (front != null) {
                    front.setTranslationX(x);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Half-way rule: with a distance of 300, -200 opens the row, while an opened row
                // dragged back 200 ends at -100 and closes.
                if (x < -distance / 2f) {
                    openItem(swipePosition);
                } else {
                    closeItem(swipePosition);
                }
                swiping = false;
                break;
            default:
                break;
        }
        return true;
    }
}
