/*
 * Serializable record with a name and a value string, an isPoi flag and two ints, poiX and poiY.
 */
package com.evleria.pubobj;

import java.io.Serializable;

public class ExpandableListChildData implements Serializable{
	private static final long serialVersionUID = -2549189917215735812L;
	public String name;
	public String value;
	public boolean isPoi;
	public int poiX;
	public int poiY;
}
