/*
 * Holds one row of the route list: a distance label, a direction icon, a road name, and a
 * background resource id.
 */
package com.evleria.navi;

import android.graphics.Bitmap;

import com.evleria.navi.obj.BaseItem;

public class RouteItem extends BaseItem {
	public Bitmap resbm;

	public String prevText;
	public String nextText;

	public RouteItem(String prevText, Bitmap resbm, String nextText, int resid) {
		this.resbm = resbm;
		this.prevText = prevText;
		this.nextText = nextText;
		this.resid = resid;
	}
}
