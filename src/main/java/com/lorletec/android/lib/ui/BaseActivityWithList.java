/*
 * Base screen that shows a list. During onPreInitUI it finds the list and any optional header
 * views by ids the subclass supplies, loads the items and binds them through an
 * ActivityListAdapter that calls back into this activity for view binding. An item click builds an
 * Intent from createIntent, optionally attaches the clicked item, and starts it either normally or
 * for a result.
 */
package com.lorletec.android.lib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletec.android.lib.ui.adapter.ImageSimpleAdapter;

import java.io.Serializable;
import java.util.List;

public abstract class BaseActivityWithList extends BaseActivity implements
		AdapterView.OnItemClickListener, ImageSimpleAdapter.ViewBindingCallback {
	public static final String LIST_ITEM_DATA_KEY = "list_item_data";
    public static final int REQUEST_CODE = 100;
    
	protected ListView listView;
	protected LinearLayout containerLayout;
	protected ImageView imageView;
	protected TextView titleView;

	protected List items = null;
	protected BaseAdapter adapter = null;

	@Override
	protected void onPreInitUI() {
		super.onPreInitUI();

		listView = (ListView) findViewById(getListViewId());
		// An id of -1 marks an optional view as absent; the same sentinel skips the image
		// background and the title text.
		if(getContainerViewId() != -1) {
			containerLayout = (LinearLayout)findViewById(getContainerViewId());
		}
		
		if(getImageViewId() != -1) {
			imageView = (ImageView)findViewById(getImageViewId());
			if(getImageBackgroundResId() != -1) {
				imageView.setBackgroundResource(getImageBackgroundResId());
			}
		}
		
		if(getTitleViewId() != -1) {
			titleView = (TextView)findViewById(getTitleViewId());
			if(getTitleTextResId() != -1) {
				titleView.setText(getTitleTextResId());
			}
		}

		setupList(listView, getItemLayoutResId());
	}

	private void setupList(ListView listView, int itemLayoutResId) {
		items = loadItems();

		adapter = new ActivityListAdapter(this, this, items, itemLayoutResId,
				getFieldNames(), getFieldViewIds());

		((ImageSimpleAdapter) adapter).setViewBindingCallback(this);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	public void replaceItems(List items) {
		// Clears and refills the existing list in place, so loadItems must have returned a
		// mutable, non-null list; passing this same list empties it before addAll runs.
		this.items.clear();
		this.items.addAll(items);
		adapter.notifyDataSetChanged();
	}

	protected List<?> loadItems() {
		// By default there are no items; subclasses override this to supply the list data.
		return null;
	}

	protected abstract void loadImage(ImageView imageView, String url);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Object object = parent.getAdapter().getItem(position);
        // A null Intent from createIntent makes the click do nothing.
        Intent intent = createIntent(position);
        if (intent != null) {
            if (shouldPassItemData()) {
                Bundle bundle = new Bundle();
                // Serializable takes precedence when an item is both; an item that is neither
                // still gets an empty bundle attached.
                if(object instanceof Serializable) {
                    bundle.putSerializable(LIST_ITEM_DATA_KEY, (Serializable)object);
                }
                else if(object instanceof Parcelable){
                    bundle.putParcelable(LIST_ITEM_DATA_KEY, (Parcelable) object);
                }
                intent.putExtras(bundle);
            }

            if (shouldStartForResult(position)) {
                // The result comes back to onActivityResult with request code 100.
                startActivityForResult(intent, REQUEST_CODE);
            } else {
                startActivity(intent);
            }
        }
    }

    /**
     * 是否附加item数据
     */
    protected boolean shouldPassItemData() {
        return false;
    }

    /**
     * 是否需要回调
     */
    protected boolean shouldStartForResult(int position) {
        return false;
    }

    protected abstract Intent createIntent(int position);
	
	protected abstract int getListViewId();
	
	protected abstract int getContainerViewId();
	
	protected abstract int getImageViewId();
	
	protected abstract int getImageBackgroundResId();
	
	protected abstract int getTitleViewId();
	
	protected abstract int getTitleTextResId();

	protected abstract int getItemLayoutResId();

	protected abstract String[] getFieldNames();

	protected abstract int[] getFieldViewIds();

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation,
			int position) {
		// Returns false for every view by default; subclasses override it to bind particular views
		// themselves.
		return false;
	}
}
