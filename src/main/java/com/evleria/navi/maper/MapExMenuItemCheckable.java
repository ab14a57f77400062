package com.evleria.navi.maper;

import android.graphics.drawable.Drawable;

/**
 * MapExMenu 中使用的 ListItem 数据扩展 
 *   使其可以带有单选或复选框，并带有选中状态变量
 */
public class MapExMenuItemCheckable extends MapExMenuItem {
	
	
	/**
	 * 该条目选中状态
	 */
	boolean	m_bChecked;
	
	/**
	 * True draws a checkbox, false a radio button in MapExMenuView.
	 */
	public boolean isCheck;//是单选还是复选
	

	/**
	 * 复选框构造函数
	 * @param itemid     MenuItem 的 ID
	 * @param drawable   项目图标，可为空
	 * @param itemName   项目名称
	 * @param itemDescribe  项目描述
	 * @param bchecked 选中状态
	 */
	public MapExMenuItemCheckable(int itemid,  Drawable drawable,String itemName, String itemDescribe, boolean bchecked,boolean isCheck) {
		super(itemid, drawable, itemName, itemDescribe);
		m_bChecked = bchecked;
		this.isCheck=isCheck;
	}

	public MapExMenuItemCheckable(int itemid,  Drawable drawable,String itemName, String itemDescribe, boolean bchecked,boolean isCheck,int textColor) {
		super(itemid, drawable, itemName, itemDescribe,textColor);
		m_bChecked = bchecked;
		this.isCheck=isCheck;
	}
	
	/**
	 *  设置当前选中状态
	 * @param flag 选中状态
	 */
	public void setCheckStat(boolean flag) {
		m_bChecked = flag;
		// Drops any cached item view that would still show the old state.
		m_ItemView = null;
	}
	
	/**
	 * 获取当前选中状态
	 * @return 当前选中状态
	 */
	public boolean getCheckStat() {
		return m_bChecked;
	}
}
