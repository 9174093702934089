/*
 * Runnable that calls d.a() with the stored context; any exception is printed instead of leaving
 * run().
 */
package unnamed;

import android.content.Context;

public final class SenderTask implements Runnable {

	final Context context;

	public SenderTask(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void run() {
		try {
			com.baidu.batsdk.sender.d.a(this.context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
