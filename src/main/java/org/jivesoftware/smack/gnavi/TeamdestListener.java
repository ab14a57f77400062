/*
 * Callback fired with no arguments when the room subject holds three comma-separated parts.
 */
package org.jivesoftware.smack.gnavi;

public interface TeamdestListener {
	
	public void OnDestUpdate();	
}
