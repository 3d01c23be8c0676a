/*
 * Adds the row position to SimpleAdapter's binding. getView records the position, then
 * SimpleAdapter binds the row and calls the view binder, which forwards to the callback with that
 * position. String image values pass through the displayImage hook, so a subclass can load them
 * its own way.
 */
package com.lorletec.android.lib.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter whose image cells go through displayImage and whose binding callback also gets the
 * row position.
 */
public class ImageSimpleAdapter extends SimpleAdapter {

    private ViewBindingCallback viewBindingCallback;

    /**
     * Row being bound by getView, passed to the callback.
     */
    private int bindingPosition;

    public ImageSimpleAdapter(Context context, List data, int resource, String[] from, int[] to) {
        // Unchecked cast: each element must be a Map from column name to value.
        super(context, (List<? extends Map<String, ?>>) data, resource, from, to);
        setViewBinder(new ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                // With no callback, or when the callback returns false, SimpleAdapter binds the
                // view itself.
                return viewBindingCallback != null
                        && viewBindingCallback.setViewValue(view, data, textRepresentation, bindingPosition);
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Set before super.getView, because the binder reads it during that call.
        bindingPosition = position;
        return super.getView(position, convertView, parent);
    }

    @Override
    public void setViewImage(ImageView v, String value) {
        displayImage(v, value);
    }

    /**
     * Default: a resource id or a uri, as SimpleAdapter does.
     */
    protected void displayImage(ImageView v, String url) {
        super.setViewImage(v, url);
    }

    public void setViewBindingCallback(ViewBindingCallback callback) {
        this.viewBindingCallback = callback;
    }

    public interface ViewBindingCallback {
        boolean setViewValue(View view, Object data, String textRepresentation, int position);
    }
}
