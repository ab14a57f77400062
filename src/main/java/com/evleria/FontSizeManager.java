/*
 * Holds text sizes: two fixed constants and three mutable sizes that any class can change at run
 * time.
 */
package com.evleria;

public class FontSizeManager {
	public static final int SMALLTEXTSIZE	 = 	14;
	public static final int TEXTSIZE	 = 	18;
	
	public static int LARGESIZE	 = 	22;
	public static int MIDDLESIZE	 = 	16;
	public static int SMALLSIZE	 = 	14;
}
