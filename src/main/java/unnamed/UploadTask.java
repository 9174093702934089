/*
 * Runnable that passes the result of d.a(), built from a_2.c(), l.c(), l.a() and a version string,
 * to p.a(), printing any exception.
 */
package unnamed;

import com.baidu.batsdk.a_2;

public final class UploadTask implements Runnable {

	@Override
	public void run() {
		try {
			com.baidu.batsdk.collector.p.a(com.baidu.batsdk.sender.d.a(a_2.c(), com.baidu.batsdk.collector.l.c(),
					com.baidu.batsdk.collector.l.a(), "4.3.1"));
		} catch (Exception el) {
			el.printStackTrace();
		}
	}
}
