/*
 * Contract for show-animations; the implementations above read the size given to setViewSize
 * inside show().
 */
package unnamed;

public interface ViewAnimator {
	void show();
	
	void setViewSize(ViewSize size);
}
