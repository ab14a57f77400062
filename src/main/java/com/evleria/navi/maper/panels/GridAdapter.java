package com.evleria.navi.maper.panels;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

/**
 * The map-rule panel's grid: four zoom-level buttons (country, province, city, street). The grid
 * shows the same Button objects that getItem returns, so listeners set on those take effect.
 */
public class GridAdapter extends BaseAdapter {
	/** Width of one button in pixels: four with 10 px spacing fill the 350 px WVGA grid. */
	public static final int BUTTON_WIDTH = 80;

	private static final String[] LEVELS = { "全国", "省", "市", "街道" };

	private final Button[] buttons = new Button[LEVELS.length];

	public GridAdapter(Context context) {
		for (int i = 0; i < LEVELS.length; i++) {
			buttons[i] = new Button(context);
			buttons[i].setText(LEVELS[i]);
			buttons[i].setLayoutParams(new AbsListView.LayoutParams(BUTTON_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public int getCount() {
		return buttons.length;
	}

	@Override
	public Object getItem(int position) {
		return buttons[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return buttons[position];
	}
}
