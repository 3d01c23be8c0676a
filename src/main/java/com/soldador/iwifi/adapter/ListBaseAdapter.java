/*
 * Generic list adapter base that holds a list by reference, exposes an inflater and the activity,
 * and leaves getView to subclasses. A null list passed to the constructor or setItems becomes an
 * empty ArrayList, so items is not null after either call.
 */
package com.soldador.iwifi.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ListBaseAdapter<T> extends BaseAdapter {
	
	private List<T> items;
	private LayoutInflater inflater;
	protected Activity activity;
	
	public ListBaseAdapter(Activity activity, List<T> list) {
		if (list == null) {
			list = new ArrayList<T>();
		}
		
		this.activity = activity;
		this.items = list;
		this.inflater = LayoutInflater.from(activity);
	}
	
	@Override
	public int getCount() {
		return getItemCount();
	}
	
	public int getItemCount() {
		return items.size();
	}

	/**
	 * None of the mutators calls notifyDataSetChanged, so callers must do so after changing the
	 * data.
	 */
	public void setItems(List<T> items) {
		if (items == null) {
			items = new ArrayList<T>();
		}
		
		this.items = items;
	}
	
	/**
	 * Appends into the held list, which is the very list given to the constructor or setItems, so
	 * that list's owner sees the change.
	 */
	public void addItems(List<T> items) {
		if (items == null) {
			items = new ArrayList<T>();
		}
		
		if (this.items != null) {
			this.items.addAll(items);
		} else {
			this.items = items;
		}
	}
	
	public void addItemsAt(int position, List<T> items) {
		if (items != null && !items.isEmpty()) {
			if (this.items != null) {
				this.items.addAll(position, items);
			} else {
				this.items = items;
			}
		}
	}
	
	public void addItem(T item) {
		this.items.add(item);
	}
	
	public void insertItem(int position, T item) {
	    this.items.add(position, item);
	}
	
	public void setItem(int pos, T item) {
		this.items.set(pos, item);
	}

	public List<T> getItems() {
		return this.items;
	}

	@Override
	public T getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, so ids shift when rows are inserted or removed.
		return position;
	}

	public List<T> getItemList() {
		return items;
	}
	
	public Activity getActivity() {
	    return activity;
	}
	
	public LayoutInflater getInflater() {
	    return inflater;
	}
	
	public T removeItemAt(int index) {
		return items.remove(index);
	}
	
	public boolean removeItem(T obj) {
		return items.remove(obj);
	}

}
