/*
 * Lists map menu entries, each drawn as a MapExMenuView built from a MapExMenuItem.
 */
package com.evleria.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class MapExMenuAdapter extends ArrayAdapter<MapExMenuItem> 
{
	/**
	 * Items live here, not in ArrayAdapter's own storage, so entries must go through addItem;
	 * ArrayAdapter's add is neither counted by getCount nor found by getItem.
	 */
	private List<MapExMenuItem> itemlist = new ArrayList<MapExMenuItem>();
	private Context m_Context =null;

	public MapExMenuAdapter(Context context, int textViewResourceId) 
	{
		super(context, textViewResourceId);
		m_Context = context;
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent) 
	{
		MapExMenuItem item = itemlist.get(position);

		// A new view is made on every call. convertView is ignored. MapExMenuView draws a MenuEntry,
		// a checkable item as a CheckableItem (isCheck: a check box, else a radio mark).
		MenuEntry entry = item instanceof MapExMenuItemCheckable
				? new CheckableItem(item.m_iItemID, item.m_Drawable, item.m_ItemName, item.m_ItemDescribe,
						((MapExMenuItemCheckable) item).getCheckStat(), ((MapExMenuItemCheckable) item).isCheck, item.m_iTextColor)
				: new MenuEntry(item.m_iItemID, item.m_Drawable, item.m_ItemName, item.m_ItemDescribe, item.m_iTextColor);
		MapExMenuView iv = new MapExMenuView(m_Context , entry);

		return iv;
	}

	@Override
	public int getCount() 
	{
		return itemlist.size();
	}


	@Override
	public MapExMenuItem getItem(int position) 
	{
		return itemlist.get(position);
	}


	@Override
	public long getItemId(int position) 
	{
		MapExMenuItem item = itemlist.get(position);
		// A null entry falls back to its position as its id.
		return item == null ? position : item.m_iItemID;
	}

	public void addItem(MapExMenuItem item)
	{
		// Does not notify the adapter; a list already on screen updates only after the caller
		// calls notifyDataSetChanged.
		itemlist.add(item);
	}

}
