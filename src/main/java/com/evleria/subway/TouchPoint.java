/*
 * Package-private holder for an x/y scale pair and an integer x/y offset.
 */
package com.evleria.subway;

public class TouchPoint {
	// scale	
	float scaleX;
	float scaleY;
	
	// offset
	int offsetX;
	int offsetY;	
}
