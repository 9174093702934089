package unnamed;

import android.util.Log;

/**
 * Simple logging class.
 */
public class Logger {

	/**
	 * Off by default and process-wide. info and debug are dropped until setEnabled(true), while
	 * error always logs.
	 */
	private static boolean enabled = false;

	/**
	 * Enable logging of events.
	 * @param b true to enable logging of events.
	 */
	public static void setEnabled(boolean b) {
		enabled = b;
	}

	/**
	 * @return True if logging is enabled.
	 */
	public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * Log info message if logging is enabled.
	 */
	public static void info(String tag, String message) {
		if (enabled) {
			// All output shares one fixed Android tag; the caller's tag goes into the message
			// text.
			Log.i("DX-Toolbox", formatMessage(tag, message));
		}
	}

	/**
	 * Log debug message if logging is enabled.
	 */
	public static void debug(String tag, String message) {
		if (enabled) {
			Log.d("DX-Toolbox", formatMessage(tag, message));
		}
	}

	/**
	 * Log debug message if logging is enabled.
	 */
	public static void debug(String tag, String message, Throwable t) {
		if (enabled) {
			Log.d("DX-Toolbox", formatMessage(tag, message), t);
		}
	}

	/**
	 * Log error message.
	 * Error is always shown, whether logging is enabled or not.
	 */
	public static void error(String tag, String message) {
		Log.e("DX-Toolbox", formatMessage(tag, message));
	}

	/**
	 * Log error message.
	 * Error is always shown, whether logging is enabled or not.
	 */
	public static void error(String tag, String message, Throwable t) {
		Log.e("DX-Toolbox", formatMessage(tag, message), t);
	}

	private static String formatMessage(String tag, String message) {
		// Produces "{thread}[tag] message", for example "{main}[Net] done".
		return new StringBuffer().append('{').append(Thread.currentThread().getName()).append('}').append('[').append(tag).append("] ").append(message).toString();
	}
}
