/*
 * Copies streams in fixed-size chunks while reporting progress to an optional listener that can
 * stop the copy, and drains or closes streams while ignoring their failures.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {
	public static final int BUFFER_SIZE = 32768;
	public static final int COPY_PERCENT_THRESHOLD = 75;
	public static final int DEFAULT_IMAGE_TOTAL_SIZE = 512000;

	public interface CopyListener {
		boolean onBytesCopied(int current, int total);
	}

	private IoUtils() {
	}

	public static boolean copyStream(InputStream inputStream, OutputStream outputStream, CopyListener copyListener)
			throws IOException {
		return copyStreamWithBuffer(inputStream, outputStream, copyListener, 32768);
	}

	public static boolean copyStreamWithBuffer(InputStream inputStream, OutputStream outputStream,
			CopyListener copyListener, int bufferSize) throws IOException {
		int copied = 0;
		// available() is only an estimate; when it reports nothing, 512000 is used as the total so
		// percentages never divide by zero.
		int available = inputStream.available();
		if (available <= 0) {
			available = DEFAULT_IMAGE_TOTAL_SIZE;
		}
		byte[] buffer = new byte[bufferSize];
		// The listener is asked once with 0 before anything is read.
		if (isCopyIncomplete(copyListener, 0, available)) {
			return false;
		}
		while (true) {
			int read = inputStream.read(buffer, 0, bufferSize);
			if (read == -1) {
				break;
			}
			outputStream.write(buffer, 0, read);
			copied += read;
			if (isCopyIncomplete(copyListener, copied, available)) {
				return false;
			}
		}
		// Only a finished copy flushes; neither path closes either stream.
		outputStream.flush();
		return true;
	}

	// True when the listener asks to stop before the copy threshold is reached.
	private static boolean isCopyIncomplete(CopyListener copyListener, int current, int total) {
		// A stop request is ignored once 75 percent of the total is copied; e.g. 400000 of 512000
		// is 78 percent, so the copy continues.
		return copyListener != null && !copyListener.onBytesCopied(current, total)
				&& current * 100 / total < COPY_PERCENT_THRESHOLD;
	}

	public static void consumeStream(InputStream inputStream) {
		byte[] buffer = new byte[BUFFER_SIZE];
		int read;
		// Reads and discards data until end of stream; the stream is closed on every path, and
		// throwables other than IOException are rethrown after closing.
		do {
			try {
				read = inputStream.read(buffer, 0, BUFFER_SIZE);
			} catch (IOException e) {
				closeSilently(inputStream);
				return;
			} catch (Throwable throwable) {
				closeSilently(inputStream);
				throw throwable;
			}
		} while (read != -1);
		closeSilently(inputStream);
	}

	public static void closeSilently(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
			}
		}
	}
}
