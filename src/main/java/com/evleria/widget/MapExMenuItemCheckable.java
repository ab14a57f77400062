/*
 * Adds a checked state and a check-style flag to a menu entry.
 */
package com.evleria.widget;

import android.graphics.drawable.Drawable;

public class MapExMenuItemCheckable extends MapExMenuItem 
{
	/**
	 * MapExMenuAdapter reads this through getCheckStat each time it builds a row view, so a
	 * setCheckStat change appears once the list redraws.
	 */
	boolean m_bChecked;
	public boolean isCheck ;
	
	public MapExMenuItemCheckable(int itemid, Drawable drawable, String itemName, String itemDescribe , boolean bchecked,boolean isCheck) 
	{
		super(itemid, drawable, itemName, itemDescribe);
		m_bChecked = bchecked;
		this.isCheck = isCheck;
	}
	
	public MapExMenuItemCheckable(int itemid, Drawable drawable, String itemName, String itemDescribe , boolean bchecked,boolean isCheck , int textColor) 
	{
		super(itemid, drawable, itemName, itemDescribe,textColor);
		m_bChecked = bchecked;
		this.isCheck = isCheck;
	}
	
	public void setCheckStat ( boolean flag )
	{
		m_bChecked = flag;
	}
	
	public boolean getCheckStat ()
	{
		return m_bChecked;
	}

}
