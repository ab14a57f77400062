/*
 * Shows MenuEntry rows, each an icon and a title. It extends ArrayAdapter but keeps its own list,
 * filled by addItem. getCount, getItem, getItemId and getView are overridden to read that list
 * instead of the superclass storage.
 */
package com.evleria.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evleria.R;

import java.util.ArrayList;
import java.util.List;

public class TravelAdapter extends ArrayAdapter {
	private Context context;
	private List<MenuEntry> items = new ArrayList<MenuEntry>();

	public TravelAdapter(Context context, int textViewResourceId) {
		// textViewResourceId goes only to the superclass. getView inflates ui_travel_item instead.
		super(context, textViewResourceId);
		this.context = context;
	}

	public int getCount() {
		return items.size();
	}

	public MenuEntry getTravelItem(int index) {
		return items.get(index);
	}

	public long getItemId(int position) {
		final MenuEntry item = items.get(position);
		// A null entry falls back to its position as the id. Otherwise the entry's own id is
		// returned.
		return item == null ? position : item.id;
	}

	public void addItem(MenuEntry item) {
		items.add(item);
		
	}

	 
	@Override
	public Object getItem(int position) {
		return getTravelItem(position);
	}
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater.from(this.context));
		// A new view is inflated for every row, and convertView is not reused.
		View view = inflater.inflate(R.layout.ui_travel_item, null);
		ImageView img = (ImageView) view.findViewById(R.id.img_travel);
		TextView text = (TextView) view.findViewById(R.id.text_travel);
		// The icon is set as the image view's background, so it fills the view's bounds.
		img.setBackgroundDrawable(items.get(position).icon);
		text.setText(items.get(position).title);
		return view;
	}

}
