/*
 * Pauses and resumes an ImageLoader2 as a list scrolls, per two flags, and then forwards every
 * scroll callback to an optional wrapped listener.
 */
package unnamed;

import android.widget.AbsListView;

public class PauseOnScrollListener implements AbsListView.OnScrollListener {
	private ImageLoader2 controller;
	private final AbsListView.OnScrollListener externalListener;
	private final boolean pauseOnFling;
	private final boolean pauseOnScroll;

	public PauseOnScrollListener(ImageLoader2 imageLoader, boolean pauseOnFling, boolean pauseOnScroll) {
		this(imageLoader, pauseOnFling, pauseOnScroll, null);
	}

	public PauseOnScrollListener(ImageLoader2 imageLoader, boolean pauseOnFling, boolean pauseOnScroll,
			AbsListView.OnScrollListener onScrollListener) {
		this.controller = imageLoader;
		this.pauseOnFling = pauseOnFling;
		this.pauseOnScroll = pauseOnScroll;
		this.externalListener = onScrollListener;
	}

	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		switch (scrollState) {
		// State 0 resumes whatever the flags are, so loading restarts when scrolling stops even if
		// only one kind of motion paused it.
		case 0:
			this.controller.resume();
			break;
		case 1:
			if (this.pauseOnScroll) {
				this.controller.pause();
				break;
			}
			break;
		case 2:
			if (this.pauseOnFling) {
				this.controller.pause();
				break;
			}
			break;
		}
		// The wrapped listener is called after the pause or resume call.
		if (this.externalListener != null) {
			this.externalListener.onScrollStateChanged(absListView, scrollState);
		}
	}

	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (this.externalListener != null) {
			this.externalListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
