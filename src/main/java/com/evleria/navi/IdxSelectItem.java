/*
 * List item data: an index string, a display name, the resource id inherited from BaseItem, and a
 * text color that defaults to white unless the second constructor sets it.
 */
package com.evleria.navi;

import android.graphics.Color;

import com.evleria.navi.obj.BaseItem;

public class IdxSelectItem extends BaseItem
{
	
	public String idx;
	public String itemName;
	public int color = Color.WHITE;
	
	public IdxSelectItem(String idx, String itemName, int resid)
	{
		this.idx = idx;
		this.itemName = itemName;
		this.resid = resid;
	}
	
	public IdxSelectItem(String idx, String itemName, int resid, int color)
	{
		this.idx = idx;
		this.itemName = itemName;
		this.resid = resid;
		this.color = color;
	}

}
