/*
 * Shows RightAccessoryItem rows. Each getView call builds a new SelectItemView from the item's
 * fields, then lets the item wrap it with its right-side accessory. It returns the wrapper when
 * there is one and the bare view otherwise. After add, removeAt, setAt or clear, the caller must
 * call notifyDataSetChanged to refresh the list.
 */
package com.evleria.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evleria.pubobj.IndexedBase;

import java.util.ArrayList;

/**
 * 选择Item的适配器
 */
public class SelectItemAdapter extends BaseAdapter implements MutableItemList {
	private ArrayList<RightAccessoryItem> items;
	private Context context;

	public SelectItemAdapter(Context context) {
		this.context = context;
		items = new ArrayList<RightAccessoryItem>();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		RightAccessoryItem item = items.get(position);
		// convertView is ignored, so every call builds a new row view.
		SelectItemView selectItemView = new SelectItemView(context, item.icon,
				item.title, item.subtitle, item.enabled, item.index,
				item.textColor, item.highlighted, item.note);

		View view = item.attachTo(selectItemView);
		if (view != null) {
			return view;
		}
		return selectItemView;
	}

	public void add(RightAccessoryItem item) {
		items.add(item);
	}

	public void removeAt(int location) {
		items.remove(location);
	}

	@Override
	public void setAt(int location, IndexedBase base) {
		// base must be a RightAccessoryItem, or the cast throws ClassCastException.
		items.set(location, (RightAccessoryItem) base);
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
		return position;
	}

	public void clear() {
		if (items != null) {
			items.clear();
		}
	}

}
