/*
 * Holds a selectable list item's icon, name, description and display flags on top of BaseItem,
 * whose resid some constructors fill in.
 */
package com.evleria.widget;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.evleria.pubobj.BaseItem;

public class SelectItem extends BaseItem
{
	public Drawable drawable;
	public String itemName;
	public String itemDescribe;
	public boolean hasLeaf = true;
	/**
	 * Defaults to black; only the constructor that ends in an int color changes it.
	 */
	public int color = Color.BLACK;
	/**
	 * Set only by the constructor that ends in a boolean; the others leave it false.
	 */
	public boolean isHalf = false;
	

	
	/**
	 * Leaves resid as BaseItem initializes it.
	 */
	public SelectItem(Drawable drawable,String itemName,String itemDescribe,boolean hasLeaf)
	{
		this.drawable = drawable;
		this.itemName = itemName;
		this.itemDescribe = itemDescribe;
		this.hasLeaf = hasLeaf;
	}
	
	public SelectItem(Drawable drawable,String itemName,String itemDescribe,boolean hasLeaf,int resid)
	{
		this.drawable = drawable;
		this.itemName = itemName;
		this.itemDescribe = itemDescribe;
		this.hasLeaf = hasLeaf;
		this.resid = resid;
	}
	public SelectItem(Drawable drawable,String itemName,String itemDescribe,boolean hasLeaf,int resid,int color)
	{
		this.drawable = drawable;
		this.itemName = itemName;
		this.itemDescribe = itemDescribe;
		this.hasLeaf = hasLeaf;
		this.resid = resid;
		this.color = color;
	}
	public SelectItem(Drawable drawable,String itemName,String itemDescribe,boolean hasLeaf,int resid,boolean isHalf)
	{
		this.drawable = drawable;
		this.itemName = itemName;
		this.itemDescribe = itemDescribe;
		this.hasLeaf = hasLeaf;
		this.resid = resid;
		this.isHalf = isHalf;
	}
}
