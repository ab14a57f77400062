/*
 * Turns a list of SelectItem into SelectItemView rows, building a new view for each getView call.
 */
package com.evleria.navi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evleria.navi.obj.BaseItem;

import java.util.ArrayList;

public class SelectItemArrayAdapter extends BaseAdapter implements
		AdapterInterface {
	private Context context;
	private ArrayList<SelectItem> items;

	public SelectItemArrayAdapter(Context context) {
		this.context = context;
		this.items = new ArrayList<SelectItem>();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SelectItem item = this.items.get(position);
		SelectItemView iv = new SelectItemView(context, item.drawable,
				item.itemName, item.itemDescribe, item.hasLeaf, item.resid,
				item.color, item.isHalf);
		return iv;
	}

	public void addItem(SelectItem item) {
		items.add(item);
	}

	/**
	 * Later items move down by one, and because the ids equal positions their ids change too.
	 */
	public void removeItem(int location) {
		items.remove(location);
	}

	/**
	 * Item must be a SelectItem, or the cast throws ClassCastException.
	 */
	public void updItem(int id, BaseItem item) {
		items.set(id, (SelectItem) item);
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
}
