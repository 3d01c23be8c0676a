/*
 * Exposes a list of strings to a list view through BaseAdapter, using each position as its item
 * id. Both constructors keep the empty default ArrayList when given no items, so the count is then
 * zero instead of failing.
 */
package com.lorletec.android.lib.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * {@link android.widget.ListAdapter} to wrap around list of {@link String}
 */
public class StringListAdapter extends BaseAdapter {

    protected LayoutInflater inflater;
    protected List<String> items = new ArrayList<String>();
    protected Context context;

    public StringListAdapter(Context context, List<String> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // A null list keeps the default ArrayList, so getCount never hits null.
        if (items != null) {
            this.items = items;
        }
    }

    public StringListAdapter(Context context, String... args) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        if (args != null && args.length > 0) {
            // Arrays.asList returns a fixed-size list backed by args, so adding to or removing
            // from items throws UnsupportedOperationException.
            this.items = Arrays.asList(args);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        // A position outside zero to getCount minus one throws from the list's get.
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        return null;
    }
}
