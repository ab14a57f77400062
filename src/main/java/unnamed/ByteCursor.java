/*
 * Reads and writes fixed-size integers and UTF-16 strings at a moving position inside a
 * caller-supplied byte array. The order is little-endian by default (Marker.END), or big-endian
 * for any other marker set through setByteOrder. Each read or write advances the position only
 * when the whole value fits. Otherwise reads return 0 and writes are dropped, leaving the position
 * unchanged. The array is wrapped, not copied, so writes show in the caller's array and getData
 * returns that same array.
 */
package unnamed;

public class ByteCursor {
	/**
	 * Static factory, the only way to build one because the constructor is private.
	 */
	public static final ByteCursor wrap(byte bytes[]) {
		return new ByteCursor(bytes);
	}

	/**
	 * Masking with 0xff gives 0 to 255; out of range it returns 0, which can't be told apart from
	 * a real zero byte.
	 */
	public int readByte() {
		if (position >= 0 && position < data.length) {
			return data[position++] & 0xff;
		} else {
			return 0;
		}
	}

	public int readUnsignedByte() {
		int i = readByte();
		if (i < 0) {
			i += 256;
		}
		return i;
	}

	/**
	 * The high byte is not masked, so the result is sign-extended: little-endian bytes 0xFE 0xFF
	 * give 0xFE + (-1 << 8) = -2.
	 */
	public int readShort() {
		if (position < 0 || position >= data.length
				|| position + 2 > data.length) {
			return 0;
		}
		int i;
		if (byteOrder == Marker.END) {
			i = (data[position + 0] & 0xff) + (data[position + 1] << 8);
		} else {
			i = (data[position + 0] << 8) + (data[position + 1] & 0xff);
		}
		position += 2;
		return i;
	}

	/**
	 * Undoes the sign extension: -2 + 65536 = 65534, so results span 0 to 65535.
	 */
	public int readUnsignedShort()
    {
        int i = readShort();
        if(i < 0)
            i += 65536;
        return i;
    }
	
	/**
	 * Takes the two bytes in the opposite order to readShort: under Marker.END, bytes 0x12 0x34
	 * give 0x1234 here but 0x3412 from readShort.
	 */
	public int readShortReversed() {
		if (position < 0 || position >= data.length
				|| position + 2 > data.length) {
			return 0;
		}
		int i;
		if (byteOrder == Marker.END) {
			i = (data[position + 1] & 0xff) + (data[position + 0] << 8);
		} else {
			i = (data[position + 1] << 8) + (data[position + 0] & 0xff);
		}
		position += 2;
		return i;
	}

	/**
	 * Only the most significant byte is left unmasked, and it carries the sign, so four 0xFF bytes
	 * read as -1.
	 */
	public int readInt() {
		if (position < 0 || position >= data.length
				|| position + 4 > data.length) {
			return 0;
		}
		int i;
		if (byteOrder == Marker.END) {
			i = (data[position + 0] & 0xff)
					+ ((data[position + 1] & 0xff) << 8)
					+ ((data[position + 2] & 0xff) << 16)
					+ ((data[position + 3] & 0xff) << 24);
		} else {
			i = (data[position + 0] << 24)
					+ ((data[position + 1] & 0xff) << 16)
					+ ((data[position + 2] & 0xff) << 8)
					+ (data[position + 3] & 0xff);
		}
		position += 4;
		return i;
	}

	/**
	 * Same layout as readInt over eight bytes; each byte is cast to long before shifting so shifts
	 * of 32 and more don't wrap as int shifts would.
	 */
	public long readLong()
    {
        if(position < 0 || position >= data.length || position + 8 > data.length)
            return 0L;
        long l;
        if(byteOrder == Marker.END)
            l = (long)(data[position + 0] & 0xff) + ((long)(data[position + 1] & 0xff) << 8) + ((long)(data[position + 2] & 0xff) << 16) + ((long)(data[position + 3] & 0xff) << 24) + ((long)(data[position + 4] & 0xff) << 32) + ((long)(data[position + 5] & 0xff) << 40) + ((long)(data[position + 6] & 0xff) << 48) + ((long)(data[position + 7] & 0xff) << 56);
        else
            l = ((long)data[position + 0] << 56) + ((long)(data[position + 1] & 0xff) << 48) + ((long)(data[position + 2] & 0xff) << 40) + ((long)(data[position + 3] & 0xff) << 32) + ((long)(data[position + 4] & 0xff) << 24) + ((long)(data[position + 5] & 0xff) << 16) + ((long)(data[position + 6] & 0xff) << 8) + (long)(data[position + 7] & 0xff);
        position += 8;
        return l;
    }
	
	/**
	 * Keeps only the low eight bits of value.
	 */
	public void writeByte(int value) {
		if (position >= 0 && position < data.length) {
			data[position++] = (byte) value;
		}
	}

	/**
	 * Stores the low 16 bits in the current order and drops higher bits, so it mirrors readShort.
	 */
	public void writeShort(int value) {
		if (position < 0 || position >= data.length
				|| position + 2 > data.length) {
			return;
		}
		if (byteOrder == Marker.END) {
			data[position + 1] = (byte) (value >> 8);
			data[position + 0] = (byte) value;
		} else {
			data[position + 0] = (byte) (value >> 8);
			data[position + 1] = (byte) value;
		}
		position += 2;
	}

	/**
	 * Mirror of readInt, so a value written and read back under the same order comes back
	 * unchanged.
	 */
	public void writeInt(int value) {
		if (position < 0 || position >= data.length
				|| position + 4 > data.length) {
			return;
		}
		if (byteOrder == Marker.END) {
			data[position + 0] = (byte) value;
			data[position + 1] = (byte) (value >> 8);
			data[position + 2] = (byte) (value >> 16);
			data[position + 3] = (byte) (value >> 24);
		} else {
			data[position + 0] = (byte) (value >> 24);
			data[position + 1] = (byte) (value >> 16);
			data[position + 2] = (byte) (value >> 8);
			data[position + 3] = (byte) value;
		}
		position += 4;
	}

	/**
	 * Affects every later read and write but not bytes already handled.
	 */
	public final void setByteOrder(Marker marker) {
		byteOrder = marker;
	}

	/**
	 * Starts at position 0 in little-endian order.
	 */
	private ByteCursor(byte bytes[]) {
		byteOrder = Marker.END;
		data = bytes;
		position = 0;
	}

	/**
	 * Reads length UTF-16 units of two bytes each in the current byte order. A length of 0 gives null
	 * rather than an empty string.
	 */
	public String readString(int length) {
		if (length == 0) {
			return null;
		}
		// Each char takes two bytes through readShort, so reading past the end fills chars with 0;
		// a negative length throws NegativeArraySizeException.
		char chars[] = new char[length];
		for (int j = 0; j < length; j++) {
			chars[j] = (char) readShort();
		}

		return new String(chars);
	}

	/**
	 * Not bounds-checked: the position can go past the end or below zero, after which reads return
	 * 0 and writes are dropped until reset.
	 */
	public void skip(int count) {
		position += count;
	}

	/**
	 * All or nothing: copies only when the whole range fits; at the very end of the array even a
	 * zero-length copy is skipped.
	 */
	public void writeBytes(byte bytes[], int offset, int length) {
		if (position >= 0 && position < data.length
				&& position + length <= data.length) {
			System.arraycopy(bytes, offset, data, position, length);
			position += length;
		}
	}

	public void writeAllBytes(byte bytes[]) {
		writeBytes(bytes, 0, bytes.length);
	}

	public void reset() {
		position = 0;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Checks only the upper bound, so a negative position left by skip still reports true.
	 */
	public boolean hasRemaining() {
		return position < data.length;
	}

	public byte[] getData() {
		return data;
	}

	private Marker byteOrder;

	private final byte data[];

	private int position;

}
