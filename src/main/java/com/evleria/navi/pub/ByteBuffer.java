/*
 * Reads and writes primitives and strings at a moving cursor over a caller-supplied byte array,
 * little-endian unless order() changes it. Every fixed-width get and put first checks that the
 * whole value fits. If it does not, reads return 0, writes do nothing and the cursor stays put, so
 * running off the end is silent. Callers wrap an array, set the order, then call gets or puts in
 * the exact sequence of the record layout; reset rewinds for another pass.
 */
package com.evleria.navi.pub;

import java.io.IOException;
import java.io.UTFDataFormatException;

public class ByteBuffer {
	private ByteOrder m_eOrder;
	private final byte[] m_bytes;
	private int m_iOffset;

	{
		// The initializer runs before the constructor, so every new buffer starts little-endian.
		m_eOrder = ByteOrder.LITTLE_ENDIAN;
	}

	private ByteBuffer(byte[] bytes) {
		// The array is used as given, so puts change the caller's array and array() returns that
		// same array.
		m_bytes = bytes;
		m_iOffset = 0;
	}

	public final static ByteBuffer wrap(byte[] bytes) {
		return new ByteBuffer(bytes);
	}
	
	public int get() {
		int n = 0;
		if (m_iOffset >= 0 && m_iOffset < m_bytes.length) {
			// Masking gives 0 to 255; getByte below returns the signed value, -128 to 127.
			n = m_bytes[m_iOffset] & 0xff;
			m_iOffset += 1;
		}
		return n;
	}
	
	public byte getByte() {
		byte n = 0;
		if (m_iOffset >= 0 && m_iOffset < m_bytes.length) {
			n = m_bytes[m_iOffset];
			m_iOffset += 1;
		}
		return n;
	}

	public int getShort() {
		int n = 0;
		if (m_iOffset >= 0 && m_iOffset < m_bytes.length
				&& m_iOffset + 2 <= m_bytes.length) {
			// The high byte keeps its sign, so the result is a signed 16-bit value: bytes 34 12
			// give 0x1234, and bytes FF FF give 255 + (-1 << 8) = -1.
			if (m_eOrder == ByteOrder.LITTLE_ENDIAN)
				n = (m_bytes[m_iOffset + 0] & 0xff)
						+ (m_bytes[m_iOffset + 1] << 8);
			else
				n = (m_bytes[m_iOffset + 0] << 8)
						+ (m_bytes[m_iOffset + 1] & 0xff);
			m_iOffset += 2;
		}
		return n;
	}
	
	public int getReverseShort() {
		int n = 0;
		if (m_iOffset >= 0 && m_iOffset < m_bytes.length
				&& m_iOffset + 2 <= m_bytes.length) {
			// Reads the two bytes in the opposite of the configured order: in little-endian mode,
			// bytes 00 05 give 5.
			if (m_eOrder == ByteOrder.LITTLE_ENDIAN)
				n = (m_bytes[m_iOffset + 1] & 0xff)
						+ (m_bytes[m_iOffset + 0] << 8);
			else
				n = (m_bytes[m_iOffset + 1] << 8)
						+ (m_bytes[m_iOffset + 0] & 0xff);
			m_iOffset += 2;
		}
		return n;
	}

	public int getInt() {
		int n = 0;
		if (m_iOffset >= 0 && m_iOffset < m_bytes.length
				&& m_iOffset + 4 <= m_bytes.length) {
			// In the big-endian branch only the top byte is left unmasked, and its sign bits fall
			// outside the 32-bit int after the shift anyway.
			if (m_eOrder == ByteOrder.LITTLE_ENDIAN)
				n = (m_bytes[m_iOffset + 0] & 0xff)
						+ ((m_bytes[m_iOffset + 1] & 0xff) << 8)
						+ ((m_bytes[m_iOffset + 2] & 0xff) << 16)
						+ ((m_bytes[m_iOffset + 3] & 0xff) << 24);
			else
				n = (m_bytes[m_iOffset + 0] << 24)
						+ ((m_bytes[m_iOffset + 1] & 0xff) << 16)
						+ ((m_bytes[m_iOffset + 2] & 0xff) << 8)
						+ (m_bytes[m_iOffset + 3] & 0xff);
			m_iOffset += 4;
		}
		return n;
	}

	public long getLong() {
		long n = 0;
		if (m_iOffset >= 0 && m_iOffset < m_bytes.length
				&& m_iOffset + 8 <= m_bytes.length) {
			if (m_eOrder == ByteOrder.LITTLE_ENDIAN)
				n = ((m_bytes[m_iOffset + 0] & 0xffL)
						+ ((m_bytes[m_iOffset + 1] & 0xffL) << 8)
						+ ((m_bytes[m_iOffset + 2] & 0xffL) << 16)
						+ ((m_bytes[m_iOffset + 3] & 0xffL) << 24)
						+ ((m_bytes[m_iOffset + 4] & 0xffL) << 32)
						+ ((m_bytes[m_iOffset + 5] & 0xffL) << 40)
						+ ((m_bytes[m_iOffset + 6] & 0xffL) << 48) + ((m_bytes[m_iOffset + 7] & 0xffL) << 56));
			else
				n = ((long) m_bytes[m_iOffset + 0] << 56)
						+ ((m_bytes[m_iOffset + 1] & 0xffL) << 48)
						+ ((m_bytes[m_iOffset + 2] & 0xffL) << 40)
						+ ((m_bytes[m_iOffset + 3] & 0xffL) << 32)
						+ ((m_bytes[m_iOffset + 4] & 0xffL) << 24)
						+ ((m_bytes[m_iOffset + 5] & 0xffL) << 16)
						+ ((m_bytes[m_iOffset + 6] & 0xffL) << 8)
						+ (m_bytes[m_iOffset + 7] & 0xffL);
			m_iOffset += 8;
		}
		return n;
	}

	public void put(int i) {
		if (m_iOffset >= 0 && m_iOffset < m_bytes.length) {
			// Only the low 8 bits of i are stored.
			m_bytes[m_iOffset] = (byte) i;
			m_iOffset += 1;
		}
	}

	public void putShort(int i) {
		if (m_iOffset >= 0 && m_iOffset < m_bytes.length
				&& m_iOffset + 2 <= m_bytes.length) {
			if (m_eOrder == ByteOrder.LITTLE_ENDIAN) {
				// Low byte first: putShort(0x1234) writes 34 12, which getShort reads back as
				// 0x1234.
				m_bytes[m_iOffset + 0] = (byte) i;
				m_bytes[m_iOffset + 1] = (byte) (i >> 8);
			} else {
				m_bytes[m_iOffset + 0] = (byte) (i >> 8);
				m_bytes[m_iOffset + 1] = (byte) i;
			}
			m_iOffset += 2;
		}
	}

	public void putInt(int i) {
		if (m_iOffset >= 0 && m_iOffset < m_bytes.length
				&& m_iOffset + 4 <= m_bytes.length) {
			if (m_eOrder == ByteOrder.LITTLE_ENDIAN) {
				m_bytes[m_iOffset + 0] = (byte) i;
				m_bytes[m_iOffset + 1] = (byte) (i >> 8);
				m_bytes[m_iOffset + 2] = (byte) (i >> 16);
				m_bytes[m_iOffset + 3] = (byte) (i >> 24);
			} else {
				m_bytes[m_iOffset + 0] = (byte) (i >> 24);
				m_bytes[m_iOffset + 1] = (byte) (i >> 16);
				m_bytes[m_iOffset + 2] = (byte) (i >> 8);
				m_bytes[m_iOffset + 3] = (byte) i;
			}
			m_iOffset += 4;
		}
	}

	public void putLong(long i) {
		if (m_iOffset >= 0 && m_iOffset < m_bytes.length
				&& m_iOffset + 8 <= m_bytes.length) {
			if (m_eOrder == ByteOrder.LITTLE_ENDIAN) {
				m_bytes[m_iOffset + 0] = (byte) i;
				m_bytes[m_iOffset + 1] = (byte) (i >> 8);
				m_bytes[m_iOffset + 2] = (byte) (i >> 16);
				m_bytes[m_iOffset + 3] = (byte) (i >> 24);
				m_bytes[m_iOffset + 4] = (byte) (i >> 32);
				m_bytes[m_iOffset + 5] = (byte) (i >> 40);
				m_bytes[m_iOffset + 6] = (byte) (i >> 48);
				m_bytes[m_iOffset + 7] = (byte) (i >> 56);
			} else {
				m_bytes[m_iOffset + 0] = (byte) (i >> 56);
				m_bytes[m_iOffset + 1] = (byte) (i >> 48);
				m_bytes[m_iOffset + 2] = (byte) (i >> 40);
				m_bytes[m_iOffset + 3] = (byte) (i >> 32);
				m_bytes[m_iOffset + 4] = (byte) (i >> 24);
				m_bytes[m_iOffset + 5] = (byte) (i >> 16);
				m_bytes[m_iOffset + 6] = (byte) (i >> 8);
				m_bytes[m_iOffset + 7] = (byte) i;
			}
			m_iOffset += 8;
		}
	}

	public final void order(ByteOrder eOrder) {
		this.m_eOrder = eOrder;
	}

	public String getUNIString(int len) {
		// A length of zero gives null rather than a string. Each char comes from one getShort, so
		// reading past the end yields char 0.
		if (0 == len) {
			return null;
		}
		char[] value = new char[len];
		for (int i = 0; i < len; i++) {
			int iChar = getShort();
			value[i] = (char) iChar;
		}

		return new String(value);
	}

	public String getUTF(int len) {
		String s = null;
		try {
			// The only IOException here is an unknown charset; if it occurs, s stays null and the
			// cursor does not move.
			s = new String(m_bytes, m_iOffset, len, "UTF-8");
			m_iOffset += len;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return s;
	}

	public String getUTFString(int len) {
		// The 2-byte length prefix is read in the reverse of the configured order, then that many
		// bytes are decoded as UTF-8.
		int utflen = getReverseShort();
		String strValue = null;
		try {
			strValue = new String(m_bytes, m_iOffset, utflen, "UTF-8");
			m_iOffset += utflen;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strValue;
	}

	public String readUTF(int utflen) throws IOException {
		// Each input byte yields at most one char, so utflen chars are always enough.
		char str[] = new char[utflen];
		int c, char2, char3;
		int count = 0;
		int chararr_count = 0;
		count = m_iOffset;
		// Decoding starts 2 bytes past the cursor, skipping a length prefix that the caller has
		// already read and passes in as utflen.
		count += 2;
		int end = count + utflen;
		// Fast path for pure ASCII: it stops at the first byte above 127, and the general loop
		// continues from there.
		while (count < end) {
			c = m_bytes[count] & 0xff;
			if (c > 127)
				break;
			chararr_count++;
			str[chararr_count - 1] = (char) c;
			count++;
		}

		while (count < end) {
			c = m_bytes[count] & 0xff;
			switch (c >> 4) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				/* 0xxxxxxx */
				count++;
				str[chararr_count++] = (char) c;
				break;
			case 12:
			case 13:
				/* 110x xxxx 10xx xxxx */
				count += 2;
				if (count > end)
					throw new UTFDataFormatException(
							"malformed input: partial character at end");
				char2 = m_bytes[count - 1];
				if ((char2 & 0xC0) != 0x80)
					throw new UTFDataFormatException(
							"malformed input around byte " + count);
				// Example: bytes C3 A9 give (0x03 << 6) | 0x29 = 0xE9.
				str[chararr_count++] = (char) (((c & 0x1F) << 6) | (char2 & 0x3F));
				break;
			case 14:
				/* 1110 xxxx 10xx xxxx 10xx xxxx */
				count += 3;
				if (count > end)
					throw new UTFDataFormatException(
							"malformed input: partial character at end");
				char2 = m_bytes[count - 2];
				char3 = m_bytes[count - 1];
				if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80))
					throw new UTFDataFormatException(
							"malformed input around byte " + (count - 1));
				str[chararr_count++] = (char) (((c & 0x0F) << 12)
						| ((char2 & 0x3F) << 6) | ((char3 & 0x3F) << 0));
				break;
			// Stray continuation bytes and 4-byte lead bytes are rejected, so only 16-bit
			// characters can be decoded.
			default:
				/* 10xx xxxx, 1111 xxxx */
				throw new UTFDataFormatException("malformed input around byte "
						+ count);
			}
		}

		// The cursor moves only after the whole string has been decoded; an exception leaves it
		// where it was.
		m_iOffset += utflen + 2;
		// The number of chars produced may be less than utflen
		return new String(str, 0, chararr_count);

	}

	/**
	 * 跳过
	 */
	public void skip(int len) {
		// There is no bounds check, so the cursor can pass the end or go negative; after that,
		// gets return 0 and puts are dropped.
		m_iOffset += len;
	}

	public void put(byte[] array, int iOffset, int iLen) {
		// All or nothing: if the whole slice does not fit, nothing is copied and the cursor stays
		// put.
		if (m_iOffset >= 0 && m_iOffset < m_bytes.length
				&& m_iOffset + iLen <= m_bytes.length) {
			System.arraycopy(array, iOffset, m_bytes, m_iOffset, iLen);
			m_iOffset += iLen;
		}
	}

	public void put(byte[] array) {
		this.put(array, 0, array.length);
	}
	
	public void reset() {
		// Only the cursor is rewound; the contents and the byte order are kept.
		m_iOffset = 0;
	}
	
	public int offset(){
		return m_iOffset;
	}
	
	//ByteBuffer剩余空间
	public boolean hasRemaining(){
		// True while at least one byte is left before the end.
		return m_iOffset < m_bytes.length ? true : false;
	}
	
	public byte[] array(){
		return this.m_bytes;
	}
}
