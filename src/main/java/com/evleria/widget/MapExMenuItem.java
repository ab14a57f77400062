/*
 * Holds one map menu entry's id, icon, name, description and text color as public fields, read by
 * MapExMenuAdapter.
 */
package com.evleria.widget;

import android.graphics.drawable.Drawable;

public class MapExMenuItem 
{

	  public int m_iItemID;
	  public Drawable m_Drawable;
	  public String m_ItemName;
	  public String m_ItemDescribe;
	  /**
	   * Stays -9999999 unless the five-argument constructor sets a color.
	   */
	  public int	m_iTextColor = -9999999;

	  public MapExMenuItem( int itemid , Drawable drawable , String itemName , String itemDescribe)
	  {
		  m_iItemID = itemid;
		  m_Drawable = drawable;
		  m_ItemName = itemName;
		  m_ItemDescribe = itemDescribe;
	  }

	  public MapExMenuItem( int itemid , Drawable drawable , String itemName , String itemDescribe , int textColor)
	  {
		  m_iItemID = itemid;
		  m_Drawable = drawable;
		  m_ItemName = itemName;
		  m_ItemDescribe = itemDescribe;
		  m_iTextColor = textColor;
	  }

	  /**
	   * Leaves the icon and the description null.
	   */
	  public MapExMenuItem( int itemid ,  String name)
	  {
		  m_iItemID = itemid;
		  m_ItemName = name;
	  }
}
