/*
 * Reads and discards a process's error output in 8 KiB chunks until end of stream; an IOException
 * just ends the loop.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class StreamDrainer implements Runnable {

	final Process process;

	public StreamDrainer(Process process) {
		super();
		this.process = process;
	}

	public void run() {
		try {
			InputStream stderr = this.process.getErrorStream();
			byte[] b = new byte[8 * 1024];
			while (stderr.read(b) >= 0) {
			}
		} catch (IOException e) {
		}
	}
}
