/*
 * Supplies an Android list with rows from an in-memory list of SelectItem records. getView builds
 * a new SelectItemView from each record's fields. Items can be added, removed or replaced by
 * index, and the row id is the position.
 */
package com.evleria.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evleria.pubobj.BaseItem;

import java.util.ArrayList;

public class SelectItemArrayAdapter extends BaseAdapter implements AdapterInterface{
	/**
	 * 该类是适配器类
	 */
	
	private Context context;
	private ArrayList<SelectItem> items;  //保存该适配器中的数据项
	
	public SelectItemArrayAdapter(Context ctx)
	{
		context = ctx;
		items = new ArrayList<SelectItem>();
	}

	// 返回第N项的视图对象
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectItem item = items.get(position);
		SelectItemView iv = null;
		// convertView is never reused, so each call creates a new row view.
		iv = new SelectItemView(this.context, 
				item.drawable, item.itemName, item.itemDescribe, 
				item.hasLeaf, item.resid, item.color,item.isHalf);
		return iv;
	}
	
 	public void addItem(SelectItem item)
	{
		items.add(item);
	}
 	
 	public void removeItem(int location)
    {
    	items.remove(location);
    }

	@Override
	public void updItem(int id, BaseItem baseitem) {
		// baseitem must be a SelectItem, or the cast throws ClassCastException. id must be an
		// existing index from 0 to size-1.
		items.set(id, (SelectItem)baseitem);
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
}
