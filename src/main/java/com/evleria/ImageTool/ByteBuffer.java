/*
 * Reads and writes signed integers, single bytes and strings at a cursor that moves through a
 * wrapped byte array. Byte order is big-endian unless order switches it to little-endian. Each
 * typed read or write first checks that the whole value fits between the cursor and the array end;
 * if it does not, numeric reads return 0 and writes do nothing, and the cursor stays where it was.
 * readUTF throws UTFDataFormatException on bad input instead, and skip moves the cursor without
 * any check.
 */
package com.evleria.ImageTool;

import java.io.IOException;
import java.io.UTFDataFormatException;

public class ByteBuffer {
	/**
	 * Read on every call, so the order can change between reads of one buffer.
	 */
	private ByteOrder m_eOrder = ByteOrder.BIG_ENDIAN;
	private final byte[] m_bytes;
	/**
	 * Index of the next byte to read or write; the accessors, skip and reset move it.
	 */
	private int m_iOffset;
	/**
	 * Keeps the caller's array itself, so writes through put show up in it.
	 */
	private ByteBuffer(byte[] bytes) {
		m_bytes = bytes;
		m_iOffset = 0;
	}

	public final static ByteBuffer wrap(byte[] array) {
		return new ByteBuffer(array);

	}

	/**
	 * Masks with 0xFF so the byte comes back unsigned, 0 to 255; at or past the end it returns 0,
	 * which looks the same as a real zero byte.
	 */
	public int get() {
		int iRet = 0;
		if(m_iOffset >= 0 && m_iOffset < m_bytes.length) {
			iRet = ((int)m_bytes[m_iOffset] & 0xFF);
			m_iOffset++;
		}
		return iRet;
	}

	public int getShort() {
		int iRet = 0;
		if(m_iOffset >= 0 && m_iOffset < m_bytes.length && (m_iOffset + 2) <= m_bytes.length) {
			// The high byte is left unmasked so its sign carries into a signed 16-bit result:
			// bytes FF FE read big-endian give (-1<<8)+254 = -2.
			if(m_eOrder == ByteOrder.LITTLE_ENDIAN)
				iRet = ((int)m_bytes[m_iOffset] & 0xFF) +  (((int)m_bytes[m_iOffset+1]) << 8);
			else
				iRet = (((int)m_bytes[m_iOffset]) << 8)  +  ((int)m_bytes[m_iOffset+1] & 0xFF);
			m_iOffset += 2;
		}
		return iRet;
	}

	/**
	 * Takes the two bytes in the opposite order to the current setting, so under the default
	 * big-endian order bytes 34 12 give 0x1234.
	 */
	public int getReverseShort(){
		int iRet = 0;
		if(m_iOffset >= 0 && m_iOffset < m_bytes.length && (m_iOffset + 2) <= m_bytes.length) {
			if(m_eOrder == ByteOrder.LITTLE_ENDIAN)
				iRet = ((int)m_bytes[m_iOffset+1] & 0xFF) +  (((int)m_bytes[m_iOffset]) << 8);
			else
				iRet = (((int)m_bytes[m_iOffset+1]) << 8)  +  ((int)m_bytes[m_iOffset] & 0xFF);
			m_iOffset += 2;
		}
		return iRet;
	}

	public int getInt() {
		int iRet = 0;
		if(m_iOffset >= 0 && m_iOffset < m_bytes.length && (m_iOffset + 4) <= m_bytes.length) {
			// Shifting the top byte by 24 puts its sign bit in bit 31, so the result is the signed
			// two's-complement value.
			if(m_eOrder == ByteOrder.LITTLE_ENDIAN)
				iRet = ((int)m_bytes[m_iOffset] & 0xFF) + (((int)m_bytes[m_iOffset+1] & 0xFF)<< 8) + (((int)m_bytes[m_iOffset+2] & 0xFF)<< 16) + (((int)m_bytes[m_iOffset+3] & 0xFF)<< 24);
			else
				iRet = (((int)m_bytes[m_iOffset])<< 24) + (((int)m_bytes[m_iOffset+1] & 0xFF)<< 16) + (((int)m_bytes[m_iOffset+2] & 0xFF)<< 8) + ((int)m_bytes[m_iOffset+3] & 0xFF);
			m_iOffset += 4;
		}
		return iRet;
	}

	public long getLong() {
		long iRet = 0;
		if(m_iOffset >= 0 && m_iOffset < m_bytes.length && (m_iOffset + 8) <= m_bytes.length) {
			// Bytes are widened to long before shifting, so shifts of 32 and more keep their bits.
			if(m_eOrder == ByteOrder.LITTLE_ENDIAN)
				iRet = (((long)m_bytes[m_iOffset] & 0xFF)) + (((long)m_bytes[m_iOffset+1] & 0xFF) << 8) + (((long)m_bytes[m_iOffset+2] & 0xFF) << 16)
				+ (((long)m_bytes[m_iOffset+3] & 0xFF) << 24) + (((long)m_bytes[m_iOffset+4] & 0xFF) << 32) + (((long)m_bytes[m_iOffset+5] & 0xFF) << 40)
				+ (((long)m_bytes[m_iOffset+6] & 0xFF) << 48) + (((long)m_bytes[m_iOffset+7] & 0xFF) << 56);
			else
				iRet = ((long)m_bytes[m_iOffset] << 56) + (((long)m_bytes[m_iOffset+1] & 0xFF) << 48) + (((long)m_bytes[m_iOffset+2] & 0xFF) << 40) + (((long)m_bytes[m_iOffset+3] & 0xFF) << 32) + (((long)m_bytes[m_iOffset+4] & 0xFF) << 24) + (((long)m_bytes[m_iOffset+5] & 0xFF) << 16) + (((long)m_bytes[m_iOffset+6] & 0xFF) << 8) + ((long)m_bytes[m_iOffset+7] & 0xFF);
			m_iOffset += 8;
		}
		return iRet;
	}

	/**
	 * Stores only the low 8 bits, so put(0x1FF) writes 0xFF.
	 */
	public void put(int val) {
		if(m_iOffset >= 0 && m_iOffset < m_bytes.length) {
			m_bytes[m_iOffset] = (byte)val;
			m_iOffset++;
		}
	}

	/**
	 * Writes the low 16 bits of value; higher bits are dropped.
	 */
	public void putShort(int value) {
		if(m_iOffset >= 0 && m_iOffset < m_bytes.length  && (m_iOffset + 2) <= m_bytes.length) {
			if(m_eOrder == ByteOrder.LITTLE_ENDIAN) {
				m_bytes[m_iOffset] = (byte)(value);
				m_bytes[m_iOffset + 1] = (byte)((value) >> 8);
			}
			else {
				m_bytes[m_iOffset] = (byte)((value) >> 8);
				m_bytes[m_iOffset + 1] = (byte)(value);
			}
			m_iOffset += 2;
		}
	}

	public void putInt(int value) {
		if(m_iOffset >= 0 && m_iOffset < m_bytes.length  && (m_iOffset + 4) <= m_bytes.length) {
			if(m_eOrder == ByteOrder.LITTLE_ENDIAN) {
				m_bytes[m_iOffset] = (byte)(value);
				m_bytes[m_iOffset+1] = (byte)((value) >> 8);
				m_bytes[m_iOffset+2] = (byte)((value) >> 16);
				m_bytes[m_iOffset+3] = (byte)((value) >> 24);
			}
			else {
				m_bytes[m_iOffset] = (byte)((value) >> 24);
				m_bytes[m_iOffset+1] = (byte)((value) >> 16);
				m_bytes[m_iOffset+2] = (byte)((value) >> 8);
				m_bytes[m_iOffset+3] = (byte)(value);
			}
			m_iOffset += 4;
		}
	}

	/**
	 * Affects only later calls; bytes already read or written stay as they were.
	 */
	public final void order(ByteOrder endian) {
		m_eOrder = endian;
	}

	/**
	 * Reads namelength 16-bit units through getShort, so it follows the current byte order; zero
	 * gives null, and units past the end come back as 0 characters.
	 */
	public String getUNIString(int namelength){
		if(namelength != 0){
			char[] reschar = new char[namelength];
			for(int i = 0; i < namelength; i++){
				reschar[i] = (char)this.getShort();
			}
			return new String(reschar);
		}else{
			return null;
		}
	}

	/**
	 * Decodes namelength bytes that begin two bytes after the cursor, skipping those two bytes as
	 * a length field. Each character takes one to three bytes, so a char array of namelength
	 * always suffices. Example: cursor 4 and namelength 3 decode bytes 6 to 8 and leave the cursor
	 * at 9.
	 */
	public String readUTF(int namelength) throws IOException {
		int count = 0;
		int utflen = namelength;
		int chararr_count = 0;
		if (utflen < 0 || m_iOffset < 0 || utflen > m_bytes.length - m_iOffset - 2)
			throw new UTFDataFormatException(
				"malformed input: length out of range");
		char[] chararr = new char[utflen];
		int c = 0,char2 = 0,char3 = 0;
		count = m_iOffset + 2;
		int end = count + utflen;
		int i = 0;
		// Fast path for plain ASCII; the first byte above 127 stops it without advancing, and the
		// general loop below decodes that byte.
		while(count < end){
			if (count >= m_bytes.length)
				throw new UTFDataFormatException(
					"malformed input: partial character at end");
			c = (int) m_bytes[count] & 0xff;
			if(c > 127) break;
			i++;
			count++;
			chararr[chararr_count++]=(char)c;
		}
		while(count < end){
			if (count >= m_bytes.length)
				throw new UTFDataFormatException(
					"malformed input: partial character at end");
			c = (int) m_bytes[count] & 0xff;
			// The top four bits choose the sequence: 0-7 is one byte, 12-13 starts two bytes, 14
			// starts three; 8-11 or 15 as a lead byte throws.
			switch (c >> 4){
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			    /* 0xxxxxxx*/
				count++;
				chararr[chararr_count++]=(char)c;
				break;
			case 12:
			case 13:
			    /* 110x xxxx   10xx xxxx*/
				count += 2;
				if (count > end || count > m_bytes.length)
					throw new UTFDataFormatException(
						"malformed input: partial character at end");
			    char2 = (int) m_bytes[count-1];
			    // A continuation byte must match 10xxxxxx, which masking with 0xC0 tests.
			    if ((char2 & 0xC0) != 0x80)
					throw new UTFDataFormatException(
						"malformed input around byte " + count);
				chararr[chararr_count++]=(char)(((c & 0x1F) << 6) |
												(char2 & 0x3F));
				break;
			case 14:
			    /* 1110 xxxx  10xx xxxx  10xx xxxx */
				count += 3;
				if (count > end || count > m_bytes.length)
					throw new UTFDataFormatException(
						"malformed input: partial character at end");
			    char2 = (int) m_bytes[count-2];
			    char3 = (int) m_bytes[count-1];
			    if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80))
					throw new UTFDataFormatException(
						"malformed input around byte " + (count-1));
				chararr[chararr_count++]=(char)(((c     & 0x0F) << 12) |
											((char2 & 0x3F) << 6)  |
											((char3 & 0x3F) << 0));
				break;
			default:
			    /* 10xx xxxx,  1111 xxxx*/
				throw new UTFDataFormatException(
				    "malformed input around byte " + count);
			}
			i++;
		}
		// The cursor moves only after the whole string decodes, so an exception leaves it
		// unchanged.
		m_iOffset += utflen + 2;
		return new String(chararr, 0, chararr_count);
	}

	/**
	 * With no bounds check the cursor can go negative or past the end, and then reads give 0 and
	 * writes are dropped until reset.
	 */
	public void skip(int size){
		m_iOffset += size;
	}

	public void put(byte[] src, int offset, int length) {
		// Copies the whole range or nothing; a range that does not fit is dropped without moving
		// the cursor.
		if(m_iOffset >= 0 && m_iOffset < m_bytes.length  && (m_iOffset + length) <= m_bytes.length) {
			System.arraycopy(src, offset, m_bytes, m_iOffset, length);
			m_iOffset += length;
		}
	}

	public void put(byte[] buf) {
		put(buf, 0, buf.length);
	}

	public void reset(){
		m_iOffset = 0;
	}

	public int offset(){
		return m_iOffset;
	}

	/**
	 * False once the cursor reaches or passes the end.
	 */
	public boolean hasRemaining(){
		return m_iOffset < m_bytes.length;
	}

	/**
	 * Returns the backing array itself, not a copy.
	 */
	public byte[] array(){
		return m_bytes;
	}
}
