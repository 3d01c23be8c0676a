/*
 * Adapts a list to a list widget. getView reuses the recycled row when one is passed, otherwise it
 * inflates layoutResId through the activity. It then hands the row and its item to the subclass's
 * fillView, which should set every field because a reused row still shows the previous item's
 * values.
 */
package com.landatro.android.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over the caller's list (kept by reference) that inflates one layout per row and
 * leaves the binding to fillView.
 */
public abstract class QuickAdapter<T> extends BaseAdapter {

    protected final Activity activity;

    protected final int layoutResId;

    protected final List<T> items;

    public QuickAdapter(Activity activity, int layoutResId, List<T> items) {
        this.activity = activity;
        this.layoutResId = layoutResId;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget asks for no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the row's place rather than the item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(layoutResId, parent, false);
        fillView(parent, view, getItem(position), position);
        return view;
    }

    public abstract void fillView(ViewGroup parent, View itemView, T item, int position);
}
