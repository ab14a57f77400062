/*
 * Shows PoiItems as numbered rows with a name, an optional distance and address, and a detail
 * button. Pressing that button records the row's position and item and reopens dialog 91, whose
 * builder in the activity can read them back through getPosition and getDetailItem.
 * notifyDataSetChanged(int) sets the number that row numbering starts from.
 */
package com.evleria.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evleria.R;

import java.util.ArrayList;

/**
 * <p>Title: POI列表</p>
 * <p>Description: 封装POI展开内容</p>
 */
public class PoiItemArrayAdapter extends BaseAdapter
{
	private Activity m_Activity = null;
	private ArrayList<PoiItem> m_PoiItems = null;
	private PoiItem m_detatilItem;
	private int m_PoiPosition;
	/**
	 * Added to each row's number: with base 10, position 0 shows 11. Set only through
	 * notifyDataSetChanged(int).
	 */
	private int m_IndexBase; // 索引初始值
	
    public PoiItemArrayAdapter( Activity act) 
   	{
        m_Activity = act;
        m_PoiItems = new ArrayList<PoiItem>();
    }

    public void addItem(final PoiItem it) 
    {
    	m_PoiItems.add(it); 
    }

    public int getCount() 
    {
    	return m_PoiItems.size(); 
    }

    public Object getItem(int position) 
    { 
    	return m_PoiItems.get(position); 
    }

    public long getItemId(int position) 
    {
    	return position;
    }
    
    public PoiItem getDetailItem()
    {
    	return m_detatilItem;
    }

    public int getPosition()
    {
    	return m_PoiPosition;
    }
    
    public View getView(final int position, View convertView, ViewGroup parent) 
    {
    	final PoiItem item = m_PoiItems.get(position);

    	// A new row is inflated on every call; convertView is not reused.
    	View view = LayoutInflater.from(m_Activity).inflate(R.layout.ui_poilist_item, null);
    	
    	TextView indexTV = (TextView)view.findViewById(R.id.iv_countNum);
    	indexTV.setText(m_IndexBase+position+1+"");
    	
    	TextView nameTV = (TextView)view.findViewById(R.id.tv_name);
    	
    	if (item.distance == -1)
    	{
    		nameTV.setText(item.m_oPoi.name);
    	}
    	else
    	{
    		nameTV.setText(item.m_oPoi.name+ "  (" + item.distance + "米)");
    	}

		// The address line is shown only for a non-null, non-empty address; otherwise it keeps the
		// visibility set in the layout.
		if(item.m_oPoi.address != null && !item.m_oPoi.address.equals(""))
		{
			TextView addressTV = (TextView)view.findViewById(R.id.tv_address);
			addressTV.setVisibility(View.VISIBLE);
			addressTV.setText("地址："+item.m_oPoi.address);    		
		}

		ImageButton iv_detail = (ImageButton)view.findViewById(R.id.iv_detail);

		iv_detail.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
		    	m_PoiPosition = position;
		    	m_detatilItem = item;
				// removeDialog drops the cached dialog, so showDialog builds it again and it
				// reflects the item just stored.
				m_Activity.removeDialog(91);
				m_Activity.showDialog(91);
			}
		});
		
    	return view;
    }
    
    public void clear()
    {
    	if(m_PoiItems != null)
		m_PoiItems.clear();
    }
    
	public void notifyDataSetChanged(int numBase)
	{
		m_IndexBase = numBase;
		// The base is set before the refresh so the rows it rebuilds carry the new numbers.
		super.notifyDataSetChanged();
	}
}
