/*
 * Fragment counterpart of the list screen. onPreInitUI finds the ListView in the inflated root
 * view, loads the items and binds them through a FragmentListAdapter that calls back here for view
 * binding. Clicks are forwarded to an OnItemClickCallback, which the host must set with
 * setItemClickListener before the list can be clicked.
 */
package com.lorletec.android.lib.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorletec.android.lib.ui.adapter.ImageSimpleAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragmentWithList extends BaseFragment implements
		AdapterView.OnItemClickListener, ImageSimpleAdapter.ViewBindingCallback {
	public static final String LIST_ITEM_DATA_KEY = "list_item_data";

	protected OnItemClickCallback itemClickListener;
	protected BaseAdapter adapter = null;

	protected List items = null;

	@Override
	protected void onPreInitUI(View rootView) {
		super.onPreInitUI(rootView);
		
		ListView listView = (ListView) rootView.findViewById(getListViewId());
		setupList(listView, getItemLayoutResId());
	}

	protected void setupList(ListView listView, int itemLayoutResId) {
		items = loadItems();

		adapter = new FragmentListAdapter(this, getActivity(), items, itemLayoutResId,
				getFieldNames(), getFieldViewIds());

		((ImageSimpleAdapter) adapter).setViewBindingCallback(this);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	/**
	 * Copies the given items into the list held by the adapter, so later calls keep
	 * updating the list the adapter shows.
	 */
	public void replaceItems(List items) {
		// Copying first keeps the call correct even when the argument is this.items itself, which
		// clear() would otherwise empty before addAll.
		List copy = new ArrayList(items);
		this.items.clear();
		this.items.addAll(copy);
		adapter.notifyDataSetChanged();
	}

	protected List<?> loadItems() {
		// Returns a fresh mutable list, so replaceItems can clear and refill it without an
		// override.
		return new ArrayList();
	}

	protected abstract void loadImage(ImageView imageView, String url);
	
	public OnItemClickCallback getItemClickListener() {
		return itemClickListener;
	}

	public void setItemClickListener(OnItemClickCallback itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// There is no null check, so a click before setItemClickListener throws
		// NullPointerException.
		itemClickListener.onItemClick2(parent, view, position, id);

	}

	protected boolean shouldPassItemData() {
		return false;
	}

	protected abstract Intent createIntent(int position);

	protected abstract int getListViewId();

	protected abstract int getItemLayoutResId();

	protected abstract String[] getFieldNames();

	protected abstract int[] getFieldViewIds();

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation,
			int position) {
		return false;
	}
	
	public BaseAdapter getAdapter() {
		return adapter;
		
	}
	/**
	 * Lets a host receive item clicks with the same arguments as AdapterView.OnItemClickListener.
	 */
	public interface OnItemClickCallback {
		void onItemClick2(AdapterView<?> parent, View view, int position,
				long id);
	}
}
