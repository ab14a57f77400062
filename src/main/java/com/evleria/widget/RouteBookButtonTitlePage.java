package com.evleria.widget;

import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the route book's title pager: one view per planned route (or plan type), added by
 * position. The route book's share handler comes with it.
 */
public class RouteBookButtonTitlePage extends PagerAdapter {
	private final List<View> pages = new ArrayList<View>();

	public RouteBookButtonTitlePage(Handler shareHandler) {
	}

	public void addPage(int position, View page) {
		pages.add(Math.min(position, pages.size()), page);
	}

	public void clearPages() {
		pages.clear();
	}

	public void refreshPages() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/** Pages change as a whole, so every page is recreated after a refresh. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
