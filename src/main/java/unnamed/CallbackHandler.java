package unnamed;

import android.os.Handler;
import android.os.Message;

import com.baidu.batsdk.sender.HttpCallBack;

public final class CallbackHandler extends Handler {

	final HttpCallBack callback;

	public CallbackHandler(HttpCallBack callback) {
		// A no-argument Handler binds to the creating thread's Looper, so this must be built on a
		// thread that has one.
		super();
		this.callback = callback;
	}

	@Override
	public void handleMessage(Message msg) {
		// Code 17 routes to onSuccess() and 18 to onFailure(). Any other code reaches only the base
		// handler.
		if (msg.what == 17) {
			this.callback.onSuccess();
		} else if (msg.what == 18) {
			this.callback.onFailure();
		}
		super.handleMessage(msg);
	}
}
