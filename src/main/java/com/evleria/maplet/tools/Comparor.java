/*
 * Ordering callback for ArrayList.sort; a negative result places obj1 first.
 */
package com.evleria.maplet.tools;

public interface Comparor {
	public int compare(Object obj1, Object obj2);
}
