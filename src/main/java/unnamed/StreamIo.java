/*
 * Little-endian helpers for reading and writing integers, longs and short length-prefixed strings
 * on byte streams.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamIo {
	/**
	 * Assembles four bytes, lowest first; at end of stream read returns -1, which the mask turns
	 * into 0xFF instead of failing.
	 */
	public static int readInt(InputStream in) throws IOException {
		int[] bytes = new int[4];
		for (int i = 0; i < 4; i++)
			bytes[i] = in.read();

		return 0xFF & bytes[0] | (0xFF & bytes[1]) << 8
				| (0xFF & bytes[2]) << 16 | (0xFF & bytes[3]) << 24;
	}

	public static int readShort(InputStream in) throws IOException {
		int[] bytes = new int[2];
		for (int i = 0; i < 2; i++)
			bytes[i] = in.read();

		return 0xFF & bytes[0] | (0xFF & bytes[1]) << 8;
	}

	public static void writeByte(OutputStream out, int value)
			throws IOException {
		out.write(value);
	}

	/**
	 * Writes only the low three bytes, lowest first; OutputStream.write keeps the low eight bits
	 * of each shifted value.
	 */
	public static void writeInt24(OutputStream out, int value)
			throws IOException {
		out.write(value);
		out.write(value >> 8);
		out.write(value >> 16);
	}

	public static void writeShort(OutputStream out, int value)
			throws IOException {
		out.write(value);
		out.write(value >> 8);
	}

	public static void writeInt(OutputStream out, int value)
			throws IOException {
		out.write(value);
		out.write(value >> 8);
		out.write(value >> 16);
		out.write(value >> 24);
	}

	public static void writeLong(OutputStream out, long value)
			throws IOException {
		for (int i = 0; i < 8; i++)
			out.write((int) (value >> i * 8 & 255L));
	}

	/**
	 * Writes one length byte, capped at 255 so longer text is cut, then each char as two
	 * little-endian bytes. Null or empty text writes just 0. Example: "ab" writes 02 61 00 62 00.
	 */
	public static void writeString(OutputStream out,
			String text) throws IOException {
		if ((text == null) || (text.length() == 0)) {
			out.write(0);
			return;
		}
		int i = Math.min(text.length(), 255);
		out.write(i);
		for (int j = 0; j < i; j++) {
			writeShort(out, text.charAt(j));
		}
	}
}
