package com.evleria.pullableview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Holds one content view that implements Pullable. Pulling the content down past a threshold and
 * letting go asks the listener to refresh; pulling it up at its end asks it to load more, until
 * loadMoreFinish reports the result. A text row above and below the content shows the state.
 */
public class PullToRefreshLayout extends ViewGroup {
	public static final int INIT = 0;
	public static final int RELEASE_TO_REFRESH = 1;
	public static final int REFRESHING = 2;
	public static final int RELEASE_TO_LOAD = 3;
	public static final int LOADING = 4;
	public static final int DONE = 5;

	/** loadMoreFinish results. */
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;
	public static final int NO_MORE = 2;

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);

		/** After a finished load more has closed the footer: the content may take its new rows. */
		void onDataRefresh();
	}

	private int state = INIT;
	private OnRefreshListener listener;
	private float pullDownY = 0;
	private float pullUpY = 0;
	private float lastY;
	private final float pullDist;
	private final TextView headView;
	private final TextView footView;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		pullDist = 60 * context.getResources().getDisplayMetrics().density;
		headView = createStateView(context);
		footView = createStateView(context);
		addView(headView);
		addView(footView);
		changeState(INIT);
	}

	private TextView createStateView(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.GRAY);
		view.setHeight((int) pullDist);
		return view;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * Ends a load started by pulling up, or a refresh: shows the result, then closes the header and
	 * footer after a second.
	 */
	public void loadMoreFinish(int refreshResult) {
		if (refreshResult == SUCCEED) {
			footView.setText("加载成功");
		} else if (refreshResult == NO_MORE) {
			footView.setText("没有更多数据了");
		} else {
			footView.setText("加载失败");
		}
		state = DONE;
		postDelayed(new Runnable() {
			public void run() {
				pullUpY = 0;
				pullDownY = 0;
				changeState(INIT);
				requestLayout();
				if (listener != null) {
					listener.onDataRefresh();
				}
			}
		}, 1000);
	}

	private void changeState(int to) {
		state = to;
		switch (state) {
		case INIT:
			headView.setText("下拉刷新");
			footView.setText("上拉加载更多");
			break;
		case RELEASE_TO_REFRESH:
			headView.setText("释放立即刷新");
			break;
		case REFRESHING:
			headView.setText("正在刷新...");
			break;
		case RELEASE_TO_LOAD:
			footView.setText("释放立即加载");
			break;
		case LOADING:
			footView.setText("正在加载...");
			break;
		}
	}

	private View content() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != headView && child != footView) {
				return child;
			}
		}
		return null;
	}

	private boolean canPull(boolean down) {
		View v = content();
		if (!(v instanceof Pullable)) {
			return false;
		}
		return down ? ((Pullable) v).canPullDown() : ((Pullable) v).canPullUp();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Half the finger's travel, so the content lags behind like a spring.
			float dy = (ev.getY() - lastY) / 2;
			lastY = ev.getY();
			if (pullUpY == 0 && state != LOADING && (pullDownY > 0 || (dy > 0 && canPull(true)))) {
				pullDownY = Math.max(0, pullDownY + dy);
				if (state == INIT || state == RELEASE_TO_REFRESH) {
					changeState(pullDownY >= pullDist ? RELEASE_TO_REFRESH : INIT);
				}
			} else if (pullDownY == 0 && state != REFRESHING && (pullUpY > 0 || (dy < 0 && canPull(false)))) {
				pullUpY = Math.max(0, pullUpY - dy);
				if (state == INIT || state == RELEASE_TO_LOAD) {
					changeState(pullUpY >= pullDist ? RELEASE_TO_LOAD : INIT);
				}
			} else {
				break;
			}
			requestLayout();
			// While pulling, the content must not also scroll or take the touch as a click.
			ev.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(ev);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				pullDownY = pullDist;
				if (listener != null) {
					listener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				pullUpY = pullDist;
				if (listener != null) {
					listener.onLoadMore(this);
				}
			} else if (state == INIT) {
				pullDownY = 0;
				pullUpY = 0;
			}
			requestLayout();
			break;
		}
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;
		int offset = (int) (pullDownY - pullUpY);
		headView.layout(0, offset - headView.getMeasuredHeight(), w, offset);
		View v = content();
		if (v != null) {
			v.layout(0, offset, w, h + offset);
		}
		footView.layout(0, h + offset, w, h + offset + footView.getMeasuredHeight());
	}
}
