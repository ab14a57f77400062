/*
 * Exposes two distinct constant instances with no state, so they differ only by identity.
 */
package com.evleria.navi.pub;

public final class ByteOrder {
	public static final ByteOrder BIG_ENDIAN = new ByteOrder();
	public static final ByteOrder LITTLE_ENDIAN = new ByteOrder();
}
