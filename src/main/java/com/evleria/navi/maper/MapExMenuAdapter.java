/*
 * ArrayAdapter whose rows come from its own list, filled through addItem, rather than from the
 * superclass storage. getCount, getItem and getView all read that list. Each getView builds a
 * fresh MapExMenuView and ignores convertView.
 */
package com.evleria.navi.maper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ExMenu 的适配器
 */
public class MapExMenuAdapter extends ArrayAdapter<MapExMenuItem> {

	private List<MapExMenuItem> itemlist = new ArrayList<MapExMenuItem>();
	
	private Context m_Context;

	public MapExMenuAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		m_Context = context;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MapExMenuItem item = itemlist.get(position);
		return new MapExMenuView(m_Context, item);
	}

	public int getCount() {
		return itemlist.size();
	}

	public MapExMenuItem getItem(int position) {
		return itemlist.get(position);
	}

	public long getItemId(int position) {
		MapExMenuItem item = itemlist.get(position);
		// A null entry falls back to its position as the id.
		return item == null ? position : item.m_iItemID;
	}

	public void addItem(MapExMenuItem item) {
		itemlist.add(item);
	}
}
