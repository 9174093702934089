/*
 * Click listener that closes the given FeedActivity by calling its finish() when the view is
 * clicked.
 */
package unnamed;

import android.view.View;

import com.baidu.batsdk.FeedActivity;

public class CancelClickListener implements View.OnClickListener {

	final FeedActivity activity;

	public CancelClickListener(FeedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
