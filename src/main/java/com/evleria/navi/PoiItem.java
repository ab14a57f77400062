/*
 * A plain data holder for one point-of-interest list row, which PoiItemArrayAdapter copies into a
 * PoiItemView.
 */
package com.evleria.navi;

import android.graphics.drawable.Drawable;

/**
 * 列表项POI 模型类
 */
public class PoiItem {
	public Drawable drawable; //icon
	public String itemName;
	public String address;
	public String tel;
	public boolean hasLeaf=true; //default is true
	/**
	 * A resid of -1 means no background resource, and a color of -1 is opaque white as an ARGB
	 * int.
	 */
	public int resid = -1 ;
	public int color = -1; 
	
	public PoiItem(Drawable drawable, String itemName,String address,String tel,boolean hasLeaf, int resid,int color) {
			this.drawable = drawable;
			this.itemName = itemName;
			this.address = address;
			this.tel = tel;
			this.hasLeaf = hasLeaf;
			this.resid = resid;
			this.color = color;
	}
}
