package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamIo {
	public static int readInt(InputStream paramInputStream) throws IOException {
		int[] arrayOfInt = new int[4];
		for (int i = 0; i < 4; i++)
			arrayOfInt[i] = paramInputStream.read();

		return 0xFF & arrayOfInt[0] | (0xFF & arrayOfInt[1]) << 8
				| (0xFF & arrayOfInt[2]) << 16 | (0xFF & arrayOfInt[3]) << 24;
	}

	public static int readShort(InputStream paramInputStream) throws IOException {
		int[] arrayOfInt = new int[2];
		for (int i = 0; i < 2; i++)
			arrayOfInt[i] = paramInputStream.read();

		return 0xFF & arrayOfInt[0] | (0xFF & arrayOfInt[1]) << 8;
	}

	public static void writeByte(OutputStream paramOutputStream, int paramInt)
			throws IOException {
		paramOutputStream.write(paramInt);
	}

	public static void writeInt24(OutputStream paramOutputStream, int paramInt)
			throws IOException {
		paramOutputStream.write(paramInt);
		paramOutputStream.write(paramInt >> 8);
		paramOutputStream.write(paramInt >> 16);
	}

	public static void writeShort(OutputStream paramOutputStream, int paramInt)
			throws IOException {
		paramOutputStream.write(paramInt);
		paramOutputStream.write(paramInt >> 8);
	}

	public static void writeInt(OutputStream paramOutputStream, int paramInt)
			throws IOException {
		paramOutputStream.write(paramInt);
		paramOutputStream.write(paramInt >> 8);
		paramOutputStream.write(paramInt >> 16);
		paramOutputStream.write(paramInt >> 24);
	}

	public static void writeLong(OutputStream paramOutputStream, long paramLong)
			throws IOException {
		for (int i = 0; i < 8; i++)
			paramOutputStream.write((int) (paramLong >> i * 8 & 255L));
	}

	public static void writeString(OutputStream paramOutputStream,
			String paramString) throws IOException {
		if ((paramString == null) || (paramString.length() == 0)) {
			paramOutputStream.write(0);
			return;
		}
		int i = Math.min(paramString.length(), 255);
		paramOutputStream.write(i);
		for (int j = 0; j < i; j++) {
			writeShort(paramOutputStream, paramString.charAt(j));
		}
	}
}
