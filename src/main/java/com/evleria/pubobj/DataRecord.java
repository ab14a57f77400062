/*
 * Serializable record of one titled link with a url, a selection flag, and priority and sequence
 * numbers, all public fields that default to null, false or 0.
 */
package com.evleria.pubobj;

import java.io.Serializable;

public class DataRecord  implements Serializable 
{
	private static final long serialVersionUID = -2549189917215735812L;
	
	public String title;
	public String url;

	public boolean selected;
	public int priority;
	public int sequence;
}
