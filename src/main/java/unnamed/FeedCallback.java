package unnamed;

import android.widget.Toast;

import com.baidu.batsdk.FeedActivity;
import com.baidu.batsdk.sender.HttpCallBack;

public class FeedCallback implements HttpCallBack {

	final FeedActivity activity;

	public FeedCallback(FeedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess() {
		// onSuccess() shows the success text and closes the screen. onFailure() shows the failure
		// text and leaves it open.
		activity.dis();
		Toast.makeText(activity, activity.backStyle.getSendSuccess(), Toast.LENGTH_SHORT).show();
		activity.finish();
	}

	@Override
	public void onFailure() {
		activity.dis();
		Toast.makeText(activity, activity.backStyle.getSendFail(), Toast.LENGTH_SHORT).show();
	}
}
