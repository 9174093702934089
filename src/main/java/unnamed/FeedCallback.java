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
	public void a() {
		// a() shows the success text and closes the screen. b() shows the failure text and leaves
		// it open.
		activity.dis();
		Toast.makeText(activity, activity.backStyle.getSendSuccess(), Toast.LENGTH_SHORT).show();
		activity.finish();
	}

	@Override
	public void b() {
		activity.dis();
		Toast.makeText(activity, activity.backStyle.getSendFail(), Toast.LENGTH_SHORT).show();
	}
}
