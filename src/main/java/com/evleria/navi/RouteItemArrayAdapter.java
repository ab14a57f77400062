/*
 * Supplies RouteItem rows to a list as RouteItemView instances and keeps the views it builds so
 * they can be fetched by position. RouteBook adds the items once in onCreate.
 */
package com.evleria.navi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evleria.navi.obj.BaseItem;

import java.util.ArrayList;

/**
 * Each getView call builds a new view and stores it in itemViews at its position, so getView(int)
 * returns the latest view built for that position.
 */
public class RouteItemArrayAdapter extends BaseAdapter implements
		AdapterInterface {
	private Context context;
	private ArrayList<RouteItem> items = null;

	private ArrayList<RouteItemView> itemViews = null;

	public RouteItemArrayAdapter(Context context) {
		this.context = context;
		this.items = new ArrayList<RouteItem>();
		itemViews = new ArrayList<RouteItemView>();
	}

	/**
	 * Throws when position is beyond the views built so far, and returns null for a slot that was
	 * only padded.
	 */
	public RouteItemView getView(int position) {
		return itemViews.get(position);
	}

	/**
	 * convertView is ignored, so every call builds a fresh view.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		RouteItem item = this.items.get(position);
		RouteItemView iv = new RouteItemView(context, item.prevText, item.resbm,
				item.nextText, item.resid);
		// Pads with nulls so set() can write at this position even when later rows are drawn
		// first.
		while (itemViews.size() <= position) {
			itemViews.add(null);
		}
		itemViews.set(position, iv);
		return iv;
	}

	public void addItem(RouteItem item) {
		items.add(item);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Item must be a RouteItem, or the cast throws ClassCastException.
	 */
	public void updItem(int id, BaseItem item) {
		items.set(id, (RouteItem) item);
	}
}
