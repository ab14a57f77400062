/*
 * Two distinct singleton byte-order markers, compared by identity.
 */
package unnamed;

public final class Endianness {
	public static final Endianness LITTLE_ENDIAN = new Endianness();
	public static final Endianness BIG_ENDIAN = new Endianness();
}
