/*
 * Runnable that calls g.d() with the stored context, printing any exception instead of letting it
 * escape run().
 */
package unnamed;

import android.content.Context;

public final class StartupTask implements Runnable {

	final Context context;

	public StartupTask(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void run() {
		try {
			com.baidu.batsdk.sender.g.d(this.context);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
