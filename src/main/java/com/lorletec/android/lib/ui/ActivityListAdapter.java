/*
 * Binds list data through ImageSimpleAdapter but hands every image display to the owning
 * BaseActivityWithList, so rows load images the way that activity does.
 */
package com.lorletec.android.lib.ui;

import android.content.Context;
import android.widget.ImageView;

import com.lorletec.android.lib.ui.adapter.ImageSimpleAdapter;

import java.util.List;

class ActivityListAdapter extends ImageSimpleAdapter {

    final BaseActivityWithList listActivity;

    ActivityListAdapter(BaseActivityWithList listActivity,
                        Context activity,
                        List data, int resource, String[] from,
                        int[] to) {
        // The Context goes to the superclass, while listActivity is kept only for image loading.
        super(activity, data, resource, from, to);
        this.listActivity = listActivity;
    }

    @Override
    protected void displayImage(ImageView v, String url) {
        listActivity.loadImage(v, url);
    }
}
