/*
 * Click listener that asks the given FeedActivity to send its feed through sendFeed().
 */
package unnamed;

import android.view.View;

import com.baidu.batsdk.FeedActivity;

public class SendClickListener implements View.OnClickListener {

	final FeedActivity activity;

	public SendClickListener(FeedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.sendFeed();
	}
}
