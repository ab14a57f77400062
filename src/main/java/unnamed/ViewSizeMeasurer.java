/*
 * Measures a view's natural size and wraps the measured width and height in a new ViewSize.
 */
package unnamed;

import android.view.View;

public class ViewSizeMeasurer {
	private ViewSize size = null;
	private View view = null;
	
	public ViewSizeMeasurer(View view){
		this.view = view;
	}
	
	/**
	 * 测量目标View的大小
	 * @return
	 */
	public ViewSize measure() {
		// UNSPECIFIED with size 0 lets the view report the size it wants without parent limits, so
		// this works before the view has been laid out.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		
		size = new ViewSize(view.getMeasuredWidth(), view.getMeasuredHeight());
		return size;
	}
}
