/*
 * Describes one row of a route list: icon, title, subtitle, size values, enabled and highlighted
 * flags, and optional left and right icons. createView builds a RouteItemView from these fields
 * the first time. On later calls it passes the current fields to that same view's update, so each
 * item owns and reuses a single view.
 */
package com.evleria.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public class RouteItem {

	private Drawable icon;
	private String title;
	private String subtitle;
	private boolean enabled = true;
	private boolean highlighted = false;
	private int[] dimensions = null;
	private Drawable leftIcon;
	private Drawable rightIcon;

	/**
	 * Created lazily by createView and kept for the life of the item; setters change only the
	 * fields, which reach the view on the next createView call.
	 */
	private RouteItemView view = null;

	// 构造
	public RouteItem(Drawable icon, String title, String subtitle, int[] dimensions, boolean enabled,
			boolean highlighted) {
		this.icon = icon;
		this.title = title;
		this.subtitle = subtitle;
		this.enabled = enabled;
		this.highlighted = highlighted;
		this.dimensions = dimensions;
		this.leftIcon = null;
		this.rightIcon = null;
	}

	// 构造
	public RouteItem(Drawable icon, String title, String subtitle, int[] dimensions, boolean enabled,
			boolean highlighted, Drawable leftIcon) {
		view = null;
		this.icon = icon;
		this.title = title;
		this.subtitle = subtitle;
		this.enabled = enabled;
		this.highlighted = highlighted;
		this.dimensions = dimensions;
		this.leftIcon = leftIcon;
		this.rightIcon = null;
	}

	// 构造
	public RouteItem(String title, String subtitle, Drawable leftIcon, Drawable rightIcon) {
		// This form has no main icon or dimensions and starts disabled and not highlighted.
		view = null;
		this.icon = null;
		this.title = title;
		this.subtitle = subtitle;
		this.enabled = false;
		this.highlighted = false;
		this.dimensions = null;
		this.leftIcon = leftIcon;
		this.rightIcon = rightIcon;
	}

	// 获取图标
	public Drawable getIcon() {
		return icon;
	}

	// 设置图标
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	// 获取标题
	public String getTitle() {
		return title;
	}

	// 设置标题
	public void setTitle(String title) {
		this.title = title;
	}

	// 获取副标题
	public String getSubtitle() {
		return subtitle;
	}

	// 设置副标题
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	// 是否被启用
	public boolean isEnabled() {
		return enabled;
	}

	// 设置是否被启用
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	// 是否已高亮显示
	public boolean isHighlighted() {
		return highlighted;
	}

	// 设置高亮显示
	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	// 获取尺寸
	public int[] getDimensions() {
		return dimensions;
	}

	// 设置尺寸
	public void setDimensions(int[] dimensions) {
		this.dimensions = dimensions;
	}

	// 创建项视图
	public View createView(Context context) {
		// The same view object is returned on every call, so an item's view can have only one
		// parent at a time.
		if (view == null) {
			view = new RouteItemView(context, icon, title, subtitle, dimensions, enabled, highlighted, leftIcon,
					rightIcon);
		} else {
			view.update(context, icon, title, subtitle, dimensions, enabled, highlighted, leftIcon, rightIcon);
		}

		return view;
	}

}
