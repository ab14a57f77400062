/*
 * Plain data for one menu row: an id, an optional icon, a name, an optional description and a text
 * color. The four-argument constructor leaves the color at its default. The two-argument one also
 * leaves the icon and description null, which MapExMenuView treats as no icon and a name-only
 * layout.
 */
package com.evleria.navi.maper;

import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import com.evleria.navi.obj.BaseItem;

/**
 * MapExMenu 中使用的 ListItem 数据基类
 */
public class MapExMenuItem extends BaseItem {
	
	public int	m_iItemID;
	/**
	 * -9999999 marks "no color given"; MapExMenuView then draws the name in gray.
	 */
	public int 	m_iTextColor=-9999999;
	public Drawable m_Drawable;
	public String	m_ItemName;
	public String	 m_ItemDescribe;
	
	// ItemView 
	protected LinearLayout m_ItemView;
	
	
	public MapExMenuItem(int itemid, Drawable drawable, String itemName, String itemDescribe) {
		m_iItemID       = itemid;
		m_Drawable		= drawable;
		m_ItemName      = itemName;
		m_ItemDescribe  = itemDescribe;
	}

	public MapExMenuItem(int itemid, Drawable drawable, String itemName, String itemDescribe,int textColor) {
		m_iItemID       = itemid;
		m_Drawable		= drawable;
		m_ItemName      = itemName;
		m_ItemDescribe  = itemDescribe;
		m_iTextColor    = textColor;
	}
	
	public MapExMenuItem(int itemid, String name) {
		m_iItemID = itemid;
		m_ItemName = name;
	}
	
}
