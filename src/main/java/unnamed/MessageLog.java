/*
 * Process-wide singleton, created once on class load, that appends each added message in order
 * together with its creation time.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageLog {

	List<LogEntry> entries;

	private static MessageLog instance;

	static {
		instance = new MessageLog();
	}

	private MessageLog() {
		this.entries = new ArrayList<LogEntry>();
	}

	public static MessageLog getInstance() {
		return instance;
	}

	public void add(String message) {
		this.entries.add(new LogEntry(message));
	}

	public static class LogEntry {

		private String message;
		private long timestamp;

		public LogEntry(String message) {
			super();
			this.message = message;
			// Milliseconds since the epoch at the moment of construction.
			this.timestamp = (new Date()).getTime();
		}
	}

}
