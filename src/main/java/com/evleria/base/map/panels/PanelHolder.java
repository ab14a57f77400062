/*
 * Groups a panel's root view with its title text view and icon image view.
 */
package com.evleria.base.map.panels;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class PanelHolder {
	View root = null;
	TextView titleView = null;
	ImageView iconView = null;
};
