package com.evleria.widget;

import android.graphics.drawable.Drawable;

/**
 * One menu row: an id, an optional icon, a title and an optional subtitle.
 */
public class MenuEntry {
	public int id;
	public Drawable icon;
	public String title;
	public String subtitle;
	/**
	 * A colour resource id; -9999999 means none was given and MapExMenuView draws the title grey.
	 */
	public int textColor = -9999999;

	public MenuEntry(int id, Drawable icon, String title, String subtitle) {
		this.id = id;
		this.icon = icon;
		this.title = title;
		this.subtitle = subtitle;
	}

	public MenuEntry(int id, Drawable icon, String title, String subtitle, int textColor) {
		this(id, icon, title, subtitle);
		this.textColor = textColor;
	}
}
