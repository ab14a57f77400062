/*
 * Rows live in an in-memory list that addItem appends to and updItem replaces by index, and
 * getView builds a fresh row on every call without reusing convertView.
 */
package com.evleria.navi;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.navi.obj.BaseItem;

import java.util.ArrayList;

/**
 * Adapter for IdxSelectItem rows: the index label followed by the name, in the item's colour.
 */
public class IdxSelectItemArrayAdapter extends BaseAdapter implements AdapterInterface {
	private Context context;
	private ArrayList<IdxSelectItem> items = new ArrayList<IdxSelectItem>();

	public IdxSelectItemArrayAdapter(Context context) {
		this.context = context;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		IdxSelectItem item = items.get(position);
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		// -1 means no background; any other value is used as a drawable resource id.
		if (item.resid != -1)
			row.setBackgroundResource(item.resid);
		TextView idx = new TextView(context);
		idx.setText(item.idx);
		idx.setTextColor(item.color);
		idx.setPadding(5, 10, 10, 10);
		TextView name = new TextView(context);
		name.setText(item.itemName);
		name.setTextColor(item.color);
		// Only the name uses the large font size; the index label keeps the default size.
		name.setTextSize(FontSizeManager.LARGESIZE);
		row.addView(idx);
		row.addView(name);
		return row;
	}

	public void addItem(IdxSelectItem item) {
		items.add(item);
	}

	public void updItem(int id, BaseItem item) {
		// id must already be an index in the list, and the item must be an IdxSelectItem or the
		// cast throws ClassCastException.
		items.set(id, (IdxSelectItem) item);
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
