/*
 * Adapts a list of RouteItem objects to a list view, letting each item supply its own cached view
 * instead of recycling convertView.
 */
package com.evleria.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class RouteItemAdapter extends BaseAdapter {

	private ArrayList<RouteItem> items;

	private Context context;

	public RouteItemAdapter(Context context) {
		this.context = context;
		items = new ArrayList<RouteItem>();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return items.get(position).createView(context);
	}

	public void addItem(int index, RouteItem item) {
		// Inserts only at an existing index, 0 to size-1; other indexes, including size itself,
		// are ignored without error, so appending needs addItem(item).
		if (index < 0 || index >= items.size()) {
			return;
		}

		items.add(index, item);
	}

	public void addItem(RouteItem item) {
		items.add(item);
	}

	public void setItem(int index, RouteItem item) {
		items.set(index, item);
	}
}
