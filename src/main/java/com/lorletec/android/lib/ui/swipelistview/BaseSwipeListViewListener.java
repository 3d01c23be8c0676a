package com.lorletec.android.lib.ui.swipelistview;

/**
 * Callbacks of SwipeListView; each does nothing by default.
 */
public class BaseSwipeListViewListener {

    /**
     * The front (content) view of a row was tapped.
     */
    public void onClickFrontView(int position) {
    }

    /**
     * The back (action) view of an opened row was tapped.
     */
    public void onClickBackView(int position) {
    }

    /**
     * Rows were removed, positions in descending order.
     */
    public void onDismiss(int[] reverseSortedPositions) {
    }
}
