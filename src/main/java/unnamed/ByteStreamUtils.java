/*
 * Reads and writes little-endian integers on raw streams, least significant byte first, so each
 * writer's output can be read back by the matching reader.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteStreamUtils {

	public static int readInt(InputStream stream) throws IOException {
		int readed[] = new int[4];
		for (int i = 0; i < 4; i++) {
			readed[i] = stream.read();
		}

		// Bytes are assembled lowest first, so input 0x01 0x02 0x00 0x00 gives 0x0201, or 513. A
		// read of -1 at end of stream becomes 0xFF after masking.
		return ((readed[0] & 0xFF) | ((readed[1] & 0xFF) << 8)
				| ((readed[2] & 0xFF) << 16) | ((readed[3] & 0xFF) << 24));
	}

	public static int readShort(InputStream stream) throws IOException {
		int readed[] = new int[2];
		for (int i = 0; i < 2; i++) {
			readed[i] = stream.read();
		}
		return ((readed[0] & 0xFF) | ((readed[1] & 0xFF) << 8));
	}

	public static void writeByte(OutputStream outputStream, int value)
			throws IOException {
		outputStream.write(value);
	}

	public static void writeInt24(OutputStream outputStream, int value)
			throws IOException {
		// OutputStream.write keeps only the low 8 bits of its argument, so each shift selects one
		// byte.
		outputStream.write(value >> 0);
		outputStream.write(value >> 8);
		outputStream.write(value >> 16);
	}

	public static void writeShort(OutputStream outputStream, int value)
			throws IOException {
		outputStream.write(value >> 0);
		outputStream.write(value >> 8);
	}

	public static void writeInt(OutputStream outputStream, int value)
			throws IOException {
		outputStream.write(value >> 0);
		outputStream.write(value >> 8);
		outputStream.write(value >> 16);
		outputStream.write(value >> 24);
	}

	public static void writeLong(OutputStream outputStream, long value)
			throws IOException {
		int byteLength = 8;
		for (int i = 0; i < byteLength; i++) {
			// The shift steps by 8 bits per byte, for i from 0 to 7.
			long tmp = (value >> (i * byteLength)) & 0xFF;
			outputStream.write((int) tmp);
		}
	}

	public static void writeString(OutputStream outputStream, String value)
			throws IOException {
		if (value == null || value.length() == 0) {
			outputStream.write(0);
			return;
		}
		int valueLength = value.length();

		// The length goes out as one byte, its low 8 bits, and null or empty input writes just 0.
		outputStream.write(valueLength);
		for (int i = 0; i < valueLength; i++) {
			// Each UTF-16 char is written as two bytes, low byte first, so 'A' gives 0x41 0x00.
			short ssValue = (short) value.charAt(i);
			writeShort(outputStream, ssValue);
		}
	}
}
