/*
 * A dialog showing a message next to an animated dots image. The constructor inflates the layout
 * and keeps the ImageView's AnimationDrawable. Each onStart restarts that animation through a
 * posted runnable and writes the stored message, while setMessage updates the visible text at once
 * only when the dialog is already showing.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

public class LoadingDialog extends Dialog {

	private Context context;
	private TextView messageView;
	private ImageView dotsView;
	private String messageText;

	AnimationDrawable dotsAnimation;

	// Restarts the dots animation once the view is attached
	private Runnable dotsRunnable = new Runnable() {
		@Override
		public void run() {
			dotsAnimation.stop();
			dotsAnimation.start();
		}
	};

	public LoadingDialog(Context context, int theme) {

		super(context, theme);
		this.context = context;

		setContentView(AppResources.LayoutRes.toolbox_loadingdialog);

		messageView = (TextView) findViewById(AppResources.IdRes.toolbox_loading_des);
		dotsView = (ImageView) findViewById(AppResources.IdRes.toolbox_loading_dots);

		dotsAnimation = (AnimationDrawable) dotsView.getDrawable();

	}

	/**
	 * Removing before posting leaves at most one restart queued, even when onStart runs again
	 * before the earlier post has executed.
	 */
	private void startDotsAnimation() {

		dotsView.removeCallbacks(dotsRunnable);
		dotsView.post(dotsRunnable);

	}

	@Override
	protected void onStart() {
		super.onStart();
		startDotsAnimation();
		updateMessageView();
	}

	/**
	 * When the dialog is not showing, the text waits in messageText until onStart applies it. res
	 * must be a string resource ID, or getString throws.
	 */
	public void setMessage(int res) {
		messageText = context.getString(res);
		if (isShowing()) {
			updateMessageView();
		}
	}

	private void updateMessageView() {
		messageView.setText(messageText);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The search key is swallowed while loading
		if(keyCode == KeyEvent.KEYCODE_SEARCH){
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
