/*
 * Abstract base class giving subclasses a public resid that starts at -1.
 */
package com.evleria.pubobj;

public abstract class BaseItem {
	public int resid;

	public BaseItem() {
		super();
		resid = -1;
	}
}
