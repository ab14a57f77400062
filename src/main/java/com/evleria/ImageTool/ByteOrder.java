/*
 * Two distinct constants that ByteBuffer compares by identity.
 */
package com.evleria.ImageTool;

public final class ByteOrder {

	public static final ByteOrder BIG_ENDIAN = new ByteOrder();

	public static final ByteOrder LITTLE_ENDIAN = new ByteOrder();
}
