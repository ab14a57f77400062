/*
 * Holds the data for one list entry: an icon, a title, its text color, a checked flag and a flag
 * marking the entry as a group separator. The fields are public and set through constructor
 * overloads, so callers read and change them directly.
 */
package com.evleria.widget;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.evleria.pubobj.IndexedBase;

/**
 * 带图标的文本对象
 * 
 */
public class IconTextItem extends IndexedBase {

	public Drawable icon;		// 图标
	public String title;		// 标题文本
	public int color = Color.BLACK;	// 文字颜色
	public boolean checked = false;	// 选中状态
	public boolean separated = false;	//是否分组
	
	public IconTextItem(Drawable icon, String title) {
		this.icon = icon;
		this.title = title;
		this.checked = false;
	}
	
	public IconTextItem(Drawable icon, String title, boolean checked) {
		this.icon = icon;
		this.title = title;
		this.checked = checked;
	}
	
	public IconTextItem(Drawable icon, String title, int color) {
		this.icon = icon;
		this.title = title;
		this.color = color;
	}

	public IconTextItem(Drawable icon, String title, boolean checked, int color) {
		this.icon = icon;
		this.title = title;
		this.checked = checked;
		this.color = color;
	}
	
	/**
	 * Only this overload sets separated; each of the others leaves it false, and leaves color at
	 * black unless a color is passed.
	 */
	public IconTextItem(Drawable icon, boolean separated, String title, boolean checked, int color) {
		this.icon = icon;
		this.separated = separated;//分组Item
		this.title = title;
		this.checked = checked;
		this.color = color;
	}
}
