/*
 * Runnable that keeps a URL, data, version and Handler and, on whichever thread runs it, passes
 * all four to d.a().
 */
package unnamed;

import android.os.Handler;

public final class SendTask implements Runnable {

	final String data;
	final String url;
	final Handler handler;
	final String version;

	public SendTask(String url, String data, String version, Handler handler) {
		super();
		this.url = url;
		this.data = data;
		this.version = version;
		this.handler = handler;
	}

	@Override
	public void run() {
		com.baidu.batsdk.sender.d.a(this.url, this.data, version, this.handler);
	}
}
