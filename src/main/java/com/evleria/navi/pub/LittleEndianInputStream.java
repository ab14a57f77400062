/*
 * Bytes are read one at a time from the wrapped stream, and EOFException is thrown as soon as a
 * value is cut short.
 */
package com.evleria.navi.pub;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the voice indexes (raw/zindex, raw/cindex): numbers stored least significant byte first.
 */
public class LittleEndianInputStream extends FilterInputStream {

	public LittleEndianInputStream(InputStream in) {
		super(in);
	}

	private int next() throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new EOFException();
		}
		return b;
	}

	public int readInt() throws IOException {
		// Operands are evaluated left to right, so the first byte read lands in the low bits:
		// bytes 01 00 00 00 give 1.
		return next() | (next() << 8) | (next() << 16) | (next() << 24);
	}

	public int readUnsignedShort() throws IOException {
		return next() | (next() << 8);
	}

	public char readChar() throws IOException {
		return (char) readUnsignedShort();
	}
}
