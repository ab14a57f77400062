/*
 * Static logging front end over android.util.Log, with one switch for all output and another for
 * debug messages only. println formats the text with String.format only when arguments are given,
 * and for a throwable appends its stack trace, using the throwable's message when no text was
 * passed.
 */
package unnamed;

import android.util.Log;

public final class L {
	private static final String MESSAGE_FORMAT = "%1$s\n%2$s";
	/**
	 * Both switches are volatile, so a change made on one thread is seen by logging calls on other
	 * threads.
	 */
	private static volatile boolean debugEnabled = false;
	private static volatile boolean loggingEnabled = true;

	private L() {
	}

	@Deprecated
	public static void enableLogging() {
		setLoggingEnabled(true);
	}

	@Deprecated
	public static void disableLogging() {
		setLoggingEnabled(false);
	}

	public static void setDebugEnabled(boolean enabled) {
		debugEnabled = enabled;
	}

	public static void setLoggingEnabled(boolean enabled) {
		loggingEnabled = enabled;
	}

	public static void debug(String str, Object... args) {
		if (debugEnabled) {
			println(3, null, str, args);
		}
	}

	public static void info(String str, Object... args) {
		println(4, null, str, args);
	}

	public static void warn(String str, Object... args) {
		println(5, null, str, args);
	}

	public static void error(Throwable throwable) {
		println(6, throwable, null, new Object[0]);
	}

	public static void errorMessage(String str, Object... args) {
		println(6, null, str, args);
	}

	public static void errorWithMessage(Throwable throwable, String str, Object... args) {
		println(6, throwable, str, args);
	}

	private static void println(int priority, Throwable throwable, String str, Object... args) {
		if (loggingEnabled) {
			// With no arguments the text is logged as is, so a literal "%" needs no escaping.
			if (args.length > 0) {
				str = String.format(str, args);
			}
			if (throwable != null) {
				if (str == null) {
					str = throwable.getMessage();
				}
				str = String.format(MESSAGE_FORMAT, new Object[] { str, Log.getStackTraceString(throwable) });
			}
			Log.println(priority, ImageLoader2.TAG, str);
		}
	}
}
