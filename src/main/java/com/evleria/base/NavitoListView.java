/*
 * Highlights a row by setting its BaseItem resid to a pressed drawable, storing the change through
 * the adapter's updItem keyed by row id, and then refreshing; unSelect sets resid back to -1.
 */
package com.evleria.base;

import android.content.Context;
import android.widget.BaseAdapter;

import com.evleria.R;
import com.evleria.navi.AdapterInterface;
import com.evleria.navi.obj.BaseItem;

public class NavitoListView extends AbstractListView
{

	public NavitoListView(Context context)
	{
		super(context);
	}

	@Override
	public void setSelect(int position)
	{
		this.position = position;
		BaseItem item = (BaseItem) this.getItemAtPosition(position);
		item.resid = R.drawable.ui_menuitem_background_pressed;
		((AdapterInterface) this.getAdapter()).updItem((int) this.getItemIdAtPosition(position), item);
		((BaseAdapter) this.getAdapter()).notifyDataSetChanged();
		// Scrolls so the selected row sits 50 pixels below the top of the list.
		super.setSelectionFromTop(position, 50);
	}

	@Override
	public void unSelect(int position)
	{
		// Skips the -1 that means no row was ever selected.
		if (position != -1)
		{
			BaseItem item = (BaseItem) this.getItemAtPosition(position);
			item.resid = -1;
			((AdapterInterface) this.getAdapter()).updItem((int) this.getItemIdAtPosition(position), item);
			((BaseAdapter) this.getAdapter()).notifyDataSetChanged();
		}
	}

}
