/*
 * Holds a POI with its icon, resource id, color and an optional distance for one list row.
 */
package com.evleria.widget;

import android.graphics.drawable.Drawable;

import com.evleria.pubobj.PoiBase;

/**
 * <p>Title: POI项</p>
 * <p>Description: POI显示内容</p>
 */
public class PoiItem 
{
	public boolean hasLeaf = true;
	public int resid = -1;
	public int color = -1;
	public Drawable drawable;	
	public PoiBase m_oPoi = null;
	/**
	 * -1 means no distance, and PoiItemArrayAdapter then shows the name alone; otherwise it
	 * appends the value, e.g. 250 gives "name  (250米)". Only the six-argument constructor sets it.
	 */
	public int	distance = -1;
	
	public PoiItem(Drawable drawable,PoiBase poiBase,boolean hasLeaf,int resid,int color)
	{
		this.drawable = drawable;
		this.m_oPoi = poiBase;
		this.hasLeaf = hasLeaf;
		this.resid = resid;
		this.color = color;
	}
	
	public PoiItem(Drawable drawable,PoiBase poiBase,boolean hasLeaf,int resid,int color, int distance)
	{
		this.drawable = drawable;
		this.m_oPoi = poiBase;
		this.hasLeaf = hasLeaf;
		this.resid = resid;
		this.color = color;
		
		this.distance = distance;
	}
}
