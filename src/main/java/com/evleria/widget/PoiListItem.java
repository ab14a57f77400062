package com.evleria.widget;

import android.graphics.drawable.Drawable;

import com.evleria.pubobj.RegionNode;
import com.evleria.pubobj.PoiBase;

/**
 * One row of a place list: a place with its distance, a city, or a named entry such as the
 * user's own position. A footer row is drawn as text only.
 */
public class PoiListItem {
	public Drawable drawable;
	public PoiBase poi;
	public boolean hasLeaf = true;
	public int resid = -1;
	public int color = -1;
	/**
	 * Metres from the reference point; -1 means none.
	 */
	public int distance = -1;
	public String name;
	public RegionNode city;
	public boolean isFooter = false;
	public String footerText;
	public boolean isTip = false;
	public String tipText;

	public PoiListItem(String name) {
		this.name = name;
	}

	public PoiListItem(String name, RegionNode city) {
		this.name = name;
		this.city = city;
	}

	public PoiListItem(Drawable drawable, PoiBase poi, boolean hasLeaf, int resid, int color) {
		this.drawable = drawable;
		this.poi = poi;
		this.hasLeaf = hasLeaf;
		this.resid = resid;
		this.color = color;
	}

	public PoiListItem(Drawable drawable, PoiBase poi, boolean hasLeaf, int resid, int color, int distance) {
		this(drawable, poi, hasLeaf, resid, color);
		this.distance = distance;
	}

	public PoiListItem(Drawable drawable, PoiBase poi, boolean hasLeaf, int resid, int color, int distance,
			boolean isFooter) {
		this(drawable, poi, hasLeaf, resid, color, distance);
		this.isFooter = isFooter;
	}
}
