/*
 * Shows a list of MenuEntry objects, each drawn as a new MapExMenuView on every getView call. The
 * entries live in this class's own list, filled only by addItem, and getCount, getItem and
 * getItemId all read that list rather than ArrayAdapter's storage.
 */
package com.evleria.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.evleria.R;

import java.util.ArrayList;
import java.util.List;

public class MenuItemAdapter extends ArrayAdapter {

	private List<MenuEntry> items = new ArrayList<MenuEntry>();
	private Context context;
	
	public MenuItemAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		
		this.context = context;
	}
	
	public Object getItem(int position){
		return getItemAt(position);
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		
		MenuEntry item = items.get(i);
		MapExMenuView menuItem = new MapExMenuView( context, item );
		// Only the final row uses the bottom selector, so the list ends in rounded corners.
		if (i == items.size() - 1) {
			menuItem.setBackgroundResource(R.drawable.round_corner_bottom_selector);
		} else {
			menuItem.setBackgroundResource(R.drawable.round_corner_list_bg_selector);
		}
		return (View)menuItem;		
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return items.size();
	}
	
	public MenuEntry getItemAt( int pos ) {
		return items.get( pos );
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int pos) {
		MenuEntry item = items.get( pos );
		// A null entry falls back to its position as the id.
		if( item == null ){
			return pos;
		}
		return items.get( pos ).id;
	}
	
	public void addItem( MenuEntry item ){
		items.add( item );
	}

}
