/*
 * Static wrappers over Android's Log that write a message only when the tag is loggable at the
 * matching level. By default Android logs at INFO and above, so verbose and debug calls print
 * nothing unless the tag's level has been lowered.
 */
package unnamed;

import android.util.Log;

public class ObderenLog {

	public static void debug(String tag, String msg) {
		if(Log.isLoggable(tag, Log.DEBUG)) {
			Log.d(tag,msg);
		}
	}
	
	public static void info(String tag, String msg) {
		if(Log.isLoggable(tag, Log.INFO)) {
			Log.i(tag,msg);
		}
	}
	
	public static void error(String tag, String msg) {
		if(Log.isLoggable(tag, Log.ERROR)) {
			Log.e(tag,msg);
		}
	}
	
	public static void errorWithException(String tag, String msg, Exception exception) {
		if(Log.isLoggable(tag, Log.ERROR)) {
			Log.e(tag,msg, exception);
		}
	}	
	
	public static void verbose(String tag, String msg) {
		if(Log.isLoggable(tag, Log.VERBOSE)) {
			Log.v(tag,msg);
		}
	}
	
	public static void warn(String tag, String msg) {
		if(Log.isLoggable(tag, Log.WARN)) {
			Log.w(tag,msg);
		}
	}

}
