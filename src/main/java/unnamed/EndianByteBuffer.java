/*
 * Reads and writes fixed-size integers, strings and raw bytes at a moving cursor over a
 * caller-supplied array, in little- or big-endian order chosen by setOrder. Before each read or
 * write it checks that the whole value fits between the cursor and the array end; if not, reads
 * return zero, writes do nothing and the cursor stays put. A successful call advances the cursor
 * by the value's size, so callers must read fields in the order they were written and with the
 * same byte order.
 */
package unnamed;

public class EndianByteBuffer
{
  /**
   * skip can push this past the end or below zero, after which the bounds checks make reads return
   * zero and writes do nothing.
   */
  private int position;
  /**
   * The array passed to wrap itself, not a copy, so writes here are visible through getBuffer and
   * to whoever supplied it.
   */
  private final byte[] buffer;
  /**
   * Little-endian until setOrder changes it.
   */
  private Endianness order = Endianness.LITTLE_ENDIAN;

  private EndianByteBuffer(byte[] bytes)
  {
    this.buffer = bytes;
    this.position = 0;
  }

  public static final EndianByteBuffer wrap(byte[] bytes) {
    return new EndianByteBuffer(bytes);
  }

  public int readUnsignedByte() {
    int i;
    if ((this.position < 0) || (this.position >= this.buffer.length)) {
      i = 0;

    } else {
      i = 0xFF & this.buffer[this.position];
      this.position = (1 + this.position);
    }
    return i;
  }

  public byte readByte() {
    byte value;
    if ((this.position < 0) || (this.position >= this.buffer.length)) {
      value = 0;
    } else {
      value = this.buffer[this.position];
      this.position = (1 + this.position);
    }
    return value;
  }

  public int readUnsignedShort() {
  	int i;
    // Both bytes must be in range; with one byte left it returns 0 without moving. Example: bytes
    // 34 12 give 0x1234 (4660) little-endian and 0x3412 big-endian.
    if ((this.position < 0) || (this.position >= this.buffer.length) || (1 + this.position >= this.buffer.length )) {
      i = 0;
    } else {
	    if (this.order == Endianness.LITTLE_ENDIAN)
	    	i = (0xFF & this.buffer[this.position]) + ((0xFF & this.buffer[(1 + this.position)]) << 8);
	    else
	    	i = ((0xFF & this.buffer[this.position]) << 8) + (0xFF & this.buffer[(1 + this.position)]);
	    this.position = (2 + this.position);
    }
    return i;
  }

  /**
   * Takes the two bytes in the reverse of the current order, so bytes 34 12 give 0x3412 in
   * little-endian mode.
   */
  public int readUnsignedShortSwapped() {
  	int i;
    if ((this.position < 0) || (this.position >= this.buffer.length) || (1 + this.position >= this.buffer.length))  {
      i = 0;
    } else {
	    if (this.order == Endianness.LITTLE_ENDIAN)
	    	i = (0xFF & this.buffer[(1 + this.position)]) + ((0xFF & this.buffer[this.position]) << 8);
	    else
	    	i = ((0xFF & this.buffer[(1 + this.position)]) << 8) + (0xFF & this.buffer[this.position]);
	    this.position = (2 + this.position);
    }
    return i;
  }

  public int readInt() {
  	int i;
    if ((this.position < 0) || (this.position >= this.buffer.length) || (3 + this.position >= this.buffer.length)) {
      i = 0;
    } else {
      // The result is a full signed 32-bit value: a most significant byte of 0xFF yields a
      // negative int in either order.
      if (this.order == Endianness.LITTLE_ENDIAN)
      	i = (0xFF & this.buffer[this.position]) 
      		+ ((0xFF & this.buffer[(1 + this.position)]) << 8) 
      		+ ((0xFF & this.buffer[(2 + this.position)]) << 16)
      		+ ((0xFF & this.buffer[(3 + this.position)]) << 24);
      else
      	i = (this.buffer[this.position] << 24) 
      		+ ((0xFF & this.buffer[(1 + this.position)]) << 16) 
      		+ ((0xFF & this.buffer[(2 + this.position)]) << 8)
      		+ (0xFF & this.buffer[(3 + this.position)]);
      this.position = (4 + this.position);
    }
    return i;
  }

  public long readLong() {
 	long j;
    // Needs eight bytes from the cursor; each byte is widened to long before shifting, since an
    // int shift by 32 or more would wrap around.
    if ((this.position < 0) || (this.position >= this.buffer.length) || (7 + this.position >= this.buffer.length)) {
      j = 0L;
    } else if (this.order == Endianness.LITTLE_ENDIAN) {
      j = (0xFF & this.buffer[this.position]) + ((long) (0xFF & this.buffer[(1 + this.position)]) << 8) 
    		  + ((long) (0xFF & this.buffer[(2 + this.position)]) << 16)
    		  + ((long) (0xFF & this.buffer[(3 + this.position)]) << 24) 
    		  + ((long) (0xFF & this.buffer[(4 + this.position)]) << 32)
    		  + ((long) (0xFF & this.buffer[(5 + this.position)]) << 40) 
    		  + ((long) (0xFF & this.buffer[(6 + this.position)]) << 48)
    		  + ((long) (0xFF & this.buffer[(7 + this.position)]) << 56);
      this.position = (8 + this.position);
    } else {
    	
      // The top byte is left unmasked so its sign carries into bit 63.
      j = ((long) this.buffer[this.position] << 56) 
    		  + ((long) (0xFF & this.buffer[(1 + this.position)]) << 48) 
    		  + ((long) (0xFF & this.buffer[(2 + this.position)]) << 40)
    		  + ((long) (0xFF & this.buffer[(3 + this.position)]) << 32) 
    		  + ((long) (0xFF & this.buffer[(4 + this.position)]) << 24)
    		  + ((long) (0xFF & this.buffer[(5 + this.position)]) << 16) 
    		  + ((long) (0xFF & this.buffer[(6 + this.position)]) << 8)
    		  + (0xFF & this.buffer[(7 + this.position)]);
      this.position = (8 + this.position);
    }
    return j;
  }

  /**
   * Only the low eight bits of value are stored.
   */
  public void writeByte(int value) {
	if ((this.position < 0) || (this.position >= this.buffer.length)) 
		return;
    this.buffer[this.position] = (byte) value;
    this.position = (1 + this.position);
  }

  /**
   * Writes the low 16 bits of value; nothing is written unless both bytes fit.
   */
  public void writeShort(int value) {
    if ((this.position < 0) || (this.position >= this.buffer.length) || (1 + this.position >= this.buffer.length)) {
      return;
    } else {
	    if (this.order == Endianness.LITTLE_ENDIAN) {
	    	this.buffer[this.position] = (byte) value;
	    	this.buffer[(1 + this.position)] = (byte) (value >> 8);
	    } else {
	    	this.buffer[this.position] = (byte) (value >> 8);
	    	this.buffer[(1 + this.position)] = (byte) value;
	    }
	    this.position = (2 + this.position);
    }
  }

  public void writeInt(int value) {
    if ((this.position < 0) || (this.position >= this.buffer.length) || (3 + this.position >= this.buffer.length))
      return;
    if (this.order == Endianness.LITTLE_ENDIAN) {
    	this.buffer[this.position] = (byte) value;
    	this.buffer[(1 + this.position)] = (byte) (value >> 8);
    	this.buffer[(2 + this.position)] = (byte) (value >> 16);
    	this.buffer[(3 + this.position)] = (byte) (value >> 24);
    } else {
    	this.buffer[this.position] = (byte) (value >> 24);
    	this.buffer[(1 + this.position)] = (byte) (value >> 16);
    	this.buffer[(2 + this.position)] = (byte) (value >> 8);
    	this.buffer[(3 + this.position)] = (byte) value;
    }
    this.position = (4 + this.position);
  }

  public final void setOrder(Endianness endian)
  {
    this.order = endian;
  }

  /**
   * Reads length UTF-16 code units of two bytes each in the current order; units beyond the end
   * come back as 0. Zero length returns null rather than an empty string, and a negative length
   * throws when the char array is created.
   */
  public String readString(int length)
  {
    String str = null;
    if (length != 0) {
      final char[] chars = new char[length];
      for (int i = 0; i < length; i++)
        chars[i] = (char) readUnsignedShort();
      str = new String(chars);
    }
    return str;
  }

  /**
   * No bounds check; a negative count moves the cursor back.
   */
  public void skip(int count) {
    this.position = (count + this.position);
  }

  public void writeBytes(byte[] bytes, int offset, int length)
  {
    // The whole range must fit in the buffer, so a partial write never happens; the source bounds
    // are left to System.arraycopy to check.
    if ((this.position < 0) || (this.position >= this.buffer.length) || (length + this.position > this.buffer.length))
      return;
    System.arraycopy(bytes, offset, this.buffer, this.position, length);
    this.position = (length + this.position);
  }

  public void writeBytes(byte[] bytes) {
    writeBytes(bytes, 0, bytes.length);
  }

  public void rewind() {
    this.position = 0;
  }

  public int getPosition() {
    return this.position;
  }

  /**
   * True while the cursor is short of the array end, even if fewer bytes remain than the next
   * multi-byte read needs.
   */
  public boolean hasRemaining() {
    return this.position < this.buffer.length;
  }

  public byte[] getBuffer() {
    return this.buffer;
  }
}
