/*
 * Data for one selectable list row: an icon, a name, an optional description and display flags
 * that SelectItemView reads.
 */
package com.evleria.navi;

import android.graphics.drawable.Drawable;

import com.evleria.navi.obj.BaseItem;

public class SelectItem extends BaseItem {
	public Drawable drawable;
	public String itemName;
	public String itemDescribe;

	/**
	 * Defaults apply when a constructor does not set them: hasLeaf true, color white, isHalf
	 * false, and resid as BaseItem leaves it.
	 */
	public boolean hasLeaf = true;

	/**
	 * SelectItemView uses this only when it is Color.BLACK; any other value leaves the default
	 * text colour.
	 */
	public int color = android.graphics.Color.WHITE;
	/**
	 * Makes the text width half the screen width, but only in landscape.
	 */
	public boolean isHalf = false;

	public SelectItem(Drawable drawable, String itemName, String itemDescribe,
			boolean hasLeaf) {
		this.drawable = drawable;
		this.itemName = itemName;
		this.itemDescribe = itemDescribe;
		this.hasLeaf = hasLeaf;
	}

	public SelectItem(Drawable drawable, String itemName, String itemDescribe,
			boolean hasLeaf, int resid) {
		this.drawable = drawable;
		this.itemName = itemName;
		this.itemDescribe = itemDescribe;
		this.hasLeaf = hasLeaf;
		this.resid = resid;
	}

	public SelectItem(Drawable drawable, String itemName, String itemDescribe,
			boolean hasLeaf, int resid, int color) {
		this.drawable = drawable;
		this.itemName = itemName;
		this.itemDescribe = itemDescribe;
		this.hasLeaf = hasLeaf;
		this.resid = resid;
		this.color = color;
	}

	public SelectItem(Drawable drawable, String itemName, String itemDescribe,
			boolean hasLeaf, int resid, boolean isHalf) {
		this.drawable = drawable;
		this.itemName = itemName;
		this.itemDescribe = itemDescribe;
		this.hasLeaf = hasLeaf;
		this.resid = resid;
		this.isHalf = isHalf;
	}
}
