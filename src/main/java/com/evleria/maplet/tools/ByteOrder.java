/*
 * Two instances serve as tokens ByteBuffer compares by reference for byte order.
 */
package com.evleria.maplet.tools;

public final class ByteOrder {
	public static final ByteOrder BIG_ENDIAN = new ByteOrder();
	public static final ByteOrder LITTLE_ENDIAN = new ByteOrder();
}
