/*
 * Places a content view supplied by the subclass between a header row and a footer row, both
 * hidden, and turns vertical drags at the content's edges into refresh requests.
 * onInterceptTouchEvent watches each gesture. It claims the gesture once the finger passes the
 * touch slop in an allowed direction while the subclass reports the view is at that edge.
 * onTouchEvent then scrolls the whole layout at half the finger distance and, on a release past
 * the threshold, enters the refreshing state and calls the listener. While refreshing, no gestures
 * are intercepted, so the caller must call onRefreshComplete to hide the tip row and allow the
 * next pull.
 */
package com.lorletec.android.lib.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical layout around a refreshable view. Pulling down while the view is at its start, or up
 * while it is at its end, further than the threshold calls the OnRefreshListener2; a text row
 * shows the refresh until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;

    private final TextView headerView;

    private final TextView footerView;

    private final int touchSlop;

    /**
     * The minimum scroll offset a release must reach, 60 dp in pixels; at density 2 this is 120
     * px, which takes a 240 px finger movement because the layout moves at half speed.
     */
    private final int threshold;

    /**
     * Pull from start is the default; DISABLED stops all interception.
     */
    private Mode mode = Mode.PULL_FROM_START;

    private OnRefreshListener2<T> onRefreshListener;

    /**
     * Set by startRefresh and cleared only by onRefreshComplete; while true, onInterceptTouchEvent
     * never claims a gesture.
     */
    private boolean refreshing = false;

    /**
     * Y of the ACTION_DOWN that began the gesture; it is not updated on moves, so both the slop
     * check and pullDistance are measured from the down point.
     */
    private float lastY;

    /**
     * 1 pulling down from the start, -1 pulling up from the end, 0 not pulling.
     */
    private int pullDirection = 0;

    /**
     * Finger travel in the pull direction, never negative; on release, half of it is compared with
     * the threshold.
     */
    private float pullDistance = 0;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        headerView = createTipView(context, "正在刷新…");
        footerView = createTipView(context, "正在加载…");
        // The subclass factory runs inside this constructor, before the subclass's own field
        // initialisers, so it should rely only on its arguments.
        refreshableView = createRefreshableView(context, attrs);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the content fill whatever space the two wrap-content tip
        // rows leave.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView createTipView(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        view.setVisibility(GONE);
        return view;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.onRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void onRefreshComplete() {
        refreshing = false;
        headerView.setVisibility(GONE);
        footerView.setVisibility(GONE);
        scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || mode == Mode.DISABLED) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture clears the earlier pull state, so this returns false for the down
                // event and the child keeps receiving it.
                lastY = ev.getY();
                pullDirection = 0;
                pullDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                // A drag becomes a pull only if the mode allows that edge and the subclass says
                // the content cannot scroll further that way; otherwise the child goes on
                // scrolling normally.
                if (dy > touchSlop && mode.allowsStart() && isReadyForPullStart()) {
                    pullDirection = 1;
                } else if (dy < -touchSlop && mode.allowsEnd() && isReadyForPullEnd()) {
                    pullDirection = -1;
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the child, after which events arrive
        // at onTouchEvent.
        return pullDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without an active pull, touches on this layout get the default LinearLayout handling.
        if (pullDirection == 0) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Multiplying by pullDirection makes the distance positive in both directions, and
                // the clamp at 0 holds the layout at rest if the finger moves back past the down
                // point; a 200 px downward drag gives pullDistance 200 and scrollY -100, shifting
                // the content down 100 px.
                pullDistance = Math.max(0, (ev.getY() - lastY) * pullDirection);
                // The content follows the finger at half speed.
                scrollTo(0, (int) (-pullDirection * pullDistance / 2));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The direction is saved before pullDirection is cleared, so later events of this
                // gesture fall back to the default handling.
                int direction = pullDirection;
                pullDirection = 0;
                scrollTo(0, 0);
                // Only a real release refreshes; ACTION_CANCEL always snaps back without calling
                // the listener.
                if (pullDistance / 2 >= threshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefresh(direction);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void startRefresh(int direction) {
        // The refreshing flag and the visible tip row are set even with no listener, so
        // onRefreshComplete is still needed to undo them.
        refreshing = true;
        if (direction > 0) {
            headerView.setVisibility(VISIBLE);
            if (onRefreshListener != null) {
                onRefreshListener.onPullDownToRefresh(this);
            }
        } else {
            footerView.setVisibility(VISIBLE);
            if (onRefreshListener != null) {
                onRefreshListener.onPullUpToRefresh(this);
            }
        }
    }
}
