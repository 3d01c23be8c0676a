/*
 * Supplies a ListView as the refreshable content and decides, from the list's children on screen,
 * whether it is scrolled fully to its top or bottom, which is what lets PullToRefreshBase start a
 * pull.
 */
package com.lorletec.android.lib.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * PullToRefreshBase around a ListView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        View first = list.getChildAt(0);
        // An empty list with no children is always ready; otherwise the first adapter item must be
        // shown and its top must not sit above the top padding, so the list cannot scroll further
        // up.
        return first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int count = list.getCount();
        View last = list.getChildAt(list.getChildCount() - 1);
        // getChildAt(-1) returns null when there are no children, so an empty list counts as
        // ready; otherwise the last adapter item must be visible with its bottom inside the bottom
        // padding.
        return last == null || (list.getLastVisiblePosition() == count - 1
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom());
    }
}
