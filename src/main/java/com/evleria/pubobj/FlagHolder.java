/*
 * Holds a boolean enabled flag, false until set, beside a private tag field.
 */
package com.evleria.pubobj;

public class FlagHolder {
	private String tag = null;
	private boolean enabled = false;
	
	public boolean getEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
