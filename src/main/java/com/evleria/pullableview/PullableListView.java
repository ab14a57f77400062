package com.evleria.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that PullToRefreshLayout may pull: down at its top, up at its end. Each direction can
 * be switched off by the screen that holds it.
 */
public class PullableListView extends ListView implements Pullable {
	private boolean pullDownEnabled = true;
	private boolean pullUpEnabled = true;

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCarPullDown(boolean enabled) {
		pullDownEnabled = enabled;
	}

	public void setCarPullUp(boolean enabled) {
		pullUpEnabled = enabled;
	}

	@Override
	public boolean canPullDown() {
		if (!pullDownEnabled) {
			return false;
		}
		if (getCount() == 0) {
			return true;
		}
		View first = getChildAt(0);
		return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
	}

	@Override
	public boolean canPullUp() {
		if (!pullUpEnabled) {
			return false;
		}
		if (getCount() == 0) {
			return true;
		}
		View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
		return getLastVisiblePosition() == getCount() - 1 && last != null
				&& last.getBottom() <= getMeasuredHeight();
	}
}
