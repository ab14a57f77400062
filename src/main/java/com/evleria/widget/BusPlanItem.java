/*
 * Carries one transit plan row for BusPlanAdapter: icons, title and subtitle, display flags, and a
 * plan-type label that chooses the tag color. It extends IndexedBase, so BusPlanAdapter.setAt can
 * accept it.
 */
package com.evleria.widget;

import android.graphics.drawable.Drawable;

import com.evleria.pubobj.IndexedBase;

public class BusPlanItem extends IndexedBase {
	public Drawable icon;
	public String title;
	public String subtitle;
	public Drawable endIcon;
	/** 是否显示最左边的序号 */
	public boolean showIndex;
	/** 是否显示最左边的公交或地铁图标 */
	public boolean showTypeIcon;
	/** 是否被选中 */
	public boolean selected;
	/** 背景是否暗淡 */
	public boolean dimmed;
	/** 方案的类型 */
	public String lineType;
	
	public BusPlanItem(String lineType, Drawable icon, String title,
			String subtitle, Drawable endIcon, boolean showIndex,
			boolean showTypeIcon, boolean selected, boolean dimmed) {
		this.lineType = lineType;
		this.icon = icon;
		this.title = title;
		this.subtitle = subtitle;
		this.endIcon = endIcon;
		this.showIndex = showIndex;
		this.showTypeIcon = showTypeIcon;
		this.selected = selected;
		this.dimmed = dimmed;
	}

	/**
	 * Leaves lineType null, so BusPlanAdapter shows the title without a colored tag.
	 */
	public BusPlanItem(Drawable icon, String title, String subtitle,
			Drawable endIcon, boolean showIndex, boolean showTypeIcon,
			boolean selected, boolean dimmed) {
		this(null, icon, title, subtitle, endIcon, showIndex, showTypeIcon,
				selected, dimmed);
	}
}
