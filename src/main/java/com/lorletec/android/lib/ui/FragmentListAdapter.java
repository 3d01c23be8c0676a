/*
 * Binds list data through ImageSimpleAdapter but hands every image display to the owning
 * BaseFragmentWithList, so rows load images the way that fragment does.
 */
package com.lorletec.android.lib.ui;

import android.content.Context;
import android.widget.ImageView;

import com.lorletec.android.lib.ui.adapter.ImageSimpleAdapter;

import java.util.List;

class FragmentListAdapter extends ImageSimpleAdapter {

    final BaseFragmentWithList listFragment;

    FragmentListAdapter(BaseFragmentWithList listFragment,
                        Context activity,
                        List data, int resource, String[] from,
                        int[] to) {
        // The Context goes to the superclass, while listFragment is kept only for image loading.
        super(activity, data, resource, from, to);
        this.listFragment = listFragment;
    }

    @Override
    protected void displayImage(ImageView v, String url) {
        listFragment.loadImage(v, url);
    }
}
