/*
 * Shared static text sizes and bubble width. enlarge and normalize switch them between two fixed
 * sets, and the isEnlarge flag makes repeated calls no-ops.
 */
package com.evleria.navi;

public class FontSizeManager 
{
	public final static int SIZE = 7;
	private static boolean isEnlarge = false;
	
	public static int LARGESIZE = 22;
	public static int MIDDLESIZE = 16;
	public static int SMALLSIZE = 14;
	public static int MINISIZE = 10;	
	public static int CITY_LARGESIZE = 24;
	public static int CITY_MIDDLESIZE = 20;
	public static int BUBBLEWIDTH = 260;
	
	public static void enlarge()
	{
		if ( !isEnlarge )
		{
			LARGESIZE += SIZE;
			MIDDLESIZE += SIZE;
			SMALLSIZE += SIZE;
			MINISIZE += SIZE;
			CITY_LARGESIZE += SIZE;
			// SIZE-3 is evaluated first, so this adds 4: 20 becomes 24. Other sizes add 7, for
			// example 22 becomes 29.
			CITY_MIDDLESIZE += SIZE-3;
			BUBBLEWIDTH = 300;
		}
		isEnlarge = true;
	}
	
	public static void normalize()
	{
		if ( isEnlarge )
		{
			LARGESIZE -= SIZE;
			MIDDLESIZE -= SIZE;
			SMALLSIZE -= SIZE;
			MINISIZE -= SIZE;
			CITY_LARGESIZE -= SIZE;
			CITY_MIDDLESIZE -= SIZE-3;
			BUBBLEWIDTH = 260;
		}
		isEnlarge = false;
	}
	
	public static void reset()
	{
		normalize();
	}
}
