package com.evleria.pullableview;

/**
 * The content view of a PullToRefreshLayout tells through this whether a pull may start.
 */
public interface Pullable {
	/** True when the content shows its top, so pulling down may refresh. */
	boolean canPullDown();

	/** True when the content shows its end, so pulling up may load more. */
	boolean canPullUp();
}
