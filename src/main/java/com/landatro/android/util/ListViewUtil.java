/*
 * Reaches a ListView through ViewUtil.findView by id on an arbitrary holder object, then sets or
 * reads its adapter or item-selected listener. Each method does nothing, or returns null, when the
 * view is not found.
 */
package com.landatro.android.util;

import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtil {
    public static void notifyAdapterChanged(final Object o, final int id) {
        final ListAdapter adapter = getAdapter(o, id);
        // Only BaseAdapter subclasses are notified; other ListAdapter types and a missing view are
        // skipped silently.
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    public static void setAdapter(final Object o, final int id, final ListAdapter adapter) {
        final ListView view = (ListView) ViewUtil.findView(o, id);
        if (view != null) {
            view.setAdapter(adapter);
        }
    }

    public static ListAdapter getAdapter(final Object o, final int id) {
        final ListView view = (ListView) ViewUtil.findView(o, id);
        return (view != null) ? view.getAdapter() : null;
    }

    public static void setOnItemSelectedListener(final Object o, final int id,
        final AdapterView.OnItemSelectedListener listener) {
        final ListView view = (ListView) ViewUtil.findView(o, id);
        if (view != null) {
            view.setOnItemSelectedListener(listener);
        }
    }
}
