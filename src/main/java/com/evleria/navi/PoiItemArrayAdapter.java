/*
 * Adapts a growing list of PoiItem records to a list view. addItem and updItem change the backing
 * ArrayList, and getView turns the record at a position into a fresh PoiItemView.
 */
package com.evleria.navi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class PoiItemArrayAdapter extends BaseAdapter { 
    private Context context;
    private ArrayList<PoiItem> items;

    public PoiItemArrayAdapter(Context ctx) {
            context = ctx;
            items = new ArrayList<PoiItem>();
    }

    public View getView(int position, View convertView, ViewGroup parent) { 
                    PoiItem item = items.get(position); 
                    // A new view is built on every call and convertView is not reused, so each row
                    // shows the current record fields.
                    PoiItemView iv = new PoiItemView(context, 
                    				item.drawable, 
                                    item.itemName,
                                    item.address,
                                    item.tel,
                                    item.hasLeaf,
                                    item.resid, item.color);
                    return iv; 
    } 

    //增加项
    public void addItem(PoiItem it) { items.add(it); }
    
    //修改项
    public void updItem(int pos, PoiItem it) { items.set(pos, it); }

    //项总数
    public int getCount() { return items.size(); } 

    public Object getItem(int position) { return items.get(position); }

    public long getItemId(int position) {
    	// The position itself serves as the id, so ids shift when items are reordered.
    	return position;
    } 
}
