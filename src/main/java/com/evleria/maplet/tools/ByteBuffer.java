/*
 * Reads and writes bytes, 16-bit and 32-bit integers, and UTF-16 strings in a caller's byte array
 * through one moving offset, in little-endian order unless order() switches it. Every get and put
 * checks bounds first: a read that would pass the end returns 0 and a write is dropped, and
 * neither moves the offset. reset, skip and offset let callers move or inspect the cursor between
 * calls.
 */
package com.evleria.maplet.tools;

/**
 * byte读写
 */
public class ByteBuffer {

    private ByteOrder m_eOrder = ByteOrder.LITTLE_ENDIAN;
    /**
     * The wrapped array itself, not a copy, so writes show in the caller's array and array() hands
     * back the same object.
     */
    private final byte[] m_bytes;
    private int m_iOffset;

    private ByteBuffer(byte[] bytes) {
        m_bytes = bytes;
        m_iOffset = 0;
    }

    public static final ByteBuffer wrap(byte[] array) {
        return new ByteBuffer(array);
    }

    //////////////////////////////////////////////////////////////
    //Get
    //////////////////////////////////////////////////////////////
    public int get() {
        int res;
        if (m_iOffset >= 0 && m_iOffset < m_bytes.length) {
            // Masking gives 0 to 255 instead of a sign-extended byte.
            res = m_bytes[m_iOffset] & 0xff;
            m_iOffset++;
        } else {
            res = 0;
        }
        return res;
    }

    public int getShort() {
        int res;
        if (m_iOffset >= 0 && m_iOffset < m_bytes.length && m_iOffset + 2 <= m_bytes.length) {
            if (m_eOrder == ByteOrder.LITTLE_ENDIAN) {
                // The high byte is shifted without a mask, so the result is a signed 16-bit value:
                // bytes FF FF in little-endian give 255 + (-1 << 8) = -1.
                res = ((m_bytes[m_iOffset] & 0xff)) + ((m_bytes[m_iOffset + 1]) << 8);
            } else {
                res = ((m_bytes[m_iOffset]) << 8) + (m_bytes[m_iOffset + 1] & 0xff);
            }
            m_iOffset += 2;
        } else {
            res = 0;
        }
        return res;
    }

    /**
     * Reads the two bytes in the order opposite to m_eOrder, so in the default little-endian mode
     * bytes 01 02 give 2 + (1 << 8) = 258.
     */
    public int getReverseShort() {
        int res;
        if (m_iOffset >= 0 && m_iOffset < m_bytes.length && m_iOffset + 2 <= m_bytes.length) {
            if (m_eOrder == ByteOrder.LITTLE_ENDIAN) {
                res = ((m_bytes[m_iOffset + 1] & 0xff)) + ((m_bytes[m_iOffset]) << 8);
            } else {
                res = ((m_bytes[m_iOffset + 1]) << 8) + (m_bytes[m_iOffset] & 0xff);
            }
            m_iOffset += 2;
        } else {
            res = 0;
        }
        return res;
    }

    public int getInt() {
        int res;
        if (m_iOffset >= 0 && m_iOffset < m_bytes.length && m_iOffset + 4 <= m_bytes.length) {
            if (m_eOrder == ByteOrder.LITTLE_ENDIAN) {
                // Each byte is masked and shifted into place; the top byte's bit 7 becomes the
                // int's sign bit, so the full 32-bit range comes back.
                res = ((m_bytes[m_iOffset] & 0xff)) + ((m_bytes[m_iOffset + 1] & 0xff) << 8)
                        + ((m_bytes[m_iOffset + 2] & 0xff) << 16) + ((m_bytes[m_iOffset + 3] & 0xff) << 24);
            } else {
                res = ((m_bytes[m_iOffset]) << 24) + ((m_bytes[m_iOffset + 1] & 0xff) << 16)
                        + ((m_bytes[m_iOffset + 2] & 0xff) << 8) + (m_bytes[m_iOffset + 3] & 0xff);
            }
            m_iOffset += 4;
        } else {
            res = 0;
        }
        return res;
    }

    //////////////////////////////////////////////////////////////
    //Put
    //////////////////////////////////////////////////////////////
    public void put(int val) {
        if (m_iOffset >= 0 && m_iOffset < m_bytes.length) {
            // The cast keeps only the low 8 bits of val.
            m_bytes[m_iOffset] = (byte) val;
            m_iOffset++;
        }
    }

    public void putShort(int value) {
        if (m_iOffset >= 0 && m_iOffset < m_bytes.length && m_iOffset + 2 <= m_bytes.length) {
            if (m_eOrder == ByteOrder.LITTLE_ENDIAN) {
                m_bytes[m_iOffset] = (byte) value;
                m_bytes[m_iOffset + 1] = (byte) (value >> 8);
            } else {
                m_bytes[m_iOffset] = (byte) (value >> 8);
                m_bytes[m_iOffset + 1] = (byte) value;
            }
            m_iOffset += 2;
        }
    }

    public void putInt(int value) {
        if (m_iOffset >= 0 && m_iOffset < m_bytes.length && m_iOffset + 4 <= m_bytes.length) {
            if (m_eOrder == ByteOrder.LITTLE_ENDIAN) {
                m_bytes[m_iOffset] = (byte) value;
                m_bytes[m_iOffset + 1] = (byte) (value >> 8);
                m_bytes[m_iOffset + 2] = (byte) (value >> 16);
                m_bytes[m_iOffset + 3] = (byte) (value >> 24);
            } else {
                m_bytes[m_iOffset] = (byte) (value >> 24);
                m_bytes[m_iOffset + 1] = (byte) (value >> 16);
                m_bytes[m_iOffset + 2] = (byte) (value >> 8);
                m_bytes[m_iOffset + 3] = (byte) value;
            }
            m_iOffset += 4;
        }
    }

    public final void order(ByteOrder endian) {
        m_eOrder = endian;
    }

    public String getUNIString(int namelength) {
        // A zero length yields null, not an empty string; a negative length throws from the array
        // allocation.
        if (namelength != 0) {
            char[] reschar = new char[namelength];
            for (int i = 0; i < namelength; i++) {
                // The int-to-char cast turns a negative short back into its unsigned code unit,
                // e.g. -1 becomes 0xFFFF.
                reschar[i] = (char) getShort();
            }
            return new String(reschar);
        } else {
            return null;
        }
    }

    /**
     * No bounds check: an offset moved past the end makes later gets return 0 and later puts do
     * nothing.
     */
    public void skip(int size) {
        m_iOffset += size;
    }

    //////////////////////////////////////////////////////////////
    //扩展
    //////////////////////////////////////////////////////////////
    public void put(byte[] src, int offset, int length) {
        // The block is written whole or not at all.
        if (m_iOffset >= 0 && m_iOffset < m_bytes.length && m_iOffset + length <= m_bytes.length) {
            System.arraycopy(src, offset, m_bytes, m_iOffset, length);
            m_iOffset += length;
        }
    }

    public void put(byte[] buf) {
        put(buf, 0, buf.length);
    }

    public void reset() {
        m_iOffset = 0;
    }

    public int offset() {
        return m_iOffset;
    }

    public boolean hasRemaining() {
        // True while the offset is before the end of the array.
        return m_iOffset < m_bytes.length;
    }

    public byte[] array() {
        return m_bytes;
    }
}
