/*
 * Declares one method that takes an orientation value and a force flag.
 */
package com.evleria.view;

public interface Orientable {
	public void setOrientation(int orientation,
			boolean isOrientationChangedForce);
}
