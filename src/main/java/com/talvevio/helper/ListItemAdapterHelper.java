/*
 * Backs a BaseAdapter with the caller's ArrayList, kept by reference, so changes to listItems show
 * once the adapter is refreshed; item ids are simply the positions.
 */
package com.talvevio.helper;

import android.widget.BaseAdapter;

import java.util.ArrayList;

/** A list adapter over listItems; subclasses make the rows (getView). */
public abstract class ListItemAdapterHelper<T> extends BaseAdapter {
	public ArrayList<T> listItems;

	public ListItemAdapterHelper(ArrayList<T> listItems) {
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
