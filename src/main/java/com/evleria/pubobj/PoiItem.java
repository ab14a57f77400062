/*
 * Serializable list row holding a drawable, name, address, phone, leaf flag, resource id and
 * colour, all set by one constructor.
 */
package com.evleria.pubobj;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class PoiItem implements Serializable {
	private static final long serialVersionUID = 6126730752833476742L;

	public int resid;

	public boolean hasLeaf = true;
	/**
	 * Transient, so a deserialized copy has a null drawable and must be given one again.
	 */
	public transient Drawable drawable;
	public String itemName;
	public String address;
	public String tel;

	public int color;

	public PoiItem(Drawable drawable, String itemName, String address, String tel, boolean hasLeaf, int resid,
			int color) {
		super();
		this.drawable = drawable;
		this.itemName = itemName;
		this.address = address;
		this.tel = tel;
		this.hasLeaf = hasLeaf;
		this.resid = resid;

		this.color = color;
	}
}
