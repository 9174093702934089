package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/** AdView is a base class that provides a RelativeLayout which contains a single ObderenWebView object
 * 
 */
public class AdView extends RelativeLayout {

	protected Context context;
	protected ObderenWebView webView;
	private LinearLayout progressOverlay;
	public boolean showSpinner = true;
	public boolean interactionLocked = false;
	private int scaleSize = 0;

	public AdView(Context context) {
		super(context);
		init(context);
	} 

	public void hideProgress() {
		progressOverlay.setVisibility(GONE);
	}

	public ObderenWebView getWebView() {
		return webView;
	}

	/** Creates the WebView that will be embedded into this AdView.  The LayoutParams will be set 
	 * after this method is used.
	 *  
	 * This method can be overridden to create custom WebView-subclasses; however, the overridden method
	 * must ensure that this.webView (ObderenWebView) is set to non-null object.
	 * 
	 */
	protected void createWebView() {
		this.webView = new ObderenWebView(this.context, this);
	}

	public void init(Context context) {

		this.context = context;
		setLayoutParams(new AdView.LayoutParams(AdView.LayoutParams.WRAP_CONTENT,
				AdView.LayoutParams.WRAP_CONTENT));

		AdView.LayoutParams wvLayoutParams = new AdView.LayoutParams(
				AdView.LayoutParams.WRAP_CONTENT,
				AdView.LayoutParams.WRAP_CONTENT);

		AdView.LayoutParams progressLayoutParams = new AdView.LayoutParams(
				AdView.LayoutParams.WRAP_CONTENT,
				AdView.LayoutParams.WRAP_CONTENT);

		progressLayoutParams.width = 0;
		progressLayoutParams.height = 0;

		progressOverlay = new LinearLayout(this.context);
		progressOverlay.setBackgroundColor(Color.argb(192, 0, 0, 0));
		progressOverlay.setGravity(Gravity.CENTER);

		ProgressBar spinner = new ProgressBar(this.context);
		spinner.setIndeterminate(true);

		LinearLayout.LayoutParams spinnerLayoutParams = new LinearLayout.LayoutParams(50,50);
		spinnerLayoutParams.gravity = Gravity.CENTER;
		spinner.setLayoutParams(spinnerLayoutParams);

		progressOverlay.addView(spinner);

		createWebView();

		this.webView.setAdViewContainer(this);
		this.hideProgress();

		this.addView(webView, wvLayoutParams);
		this.addView(progressOverlay, progressLayoutParams);
	}


	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (progressOverlay != null) {
			progressOverlay.getLayoutParams().height = webView.contentHeight;
			progressOverlay.getLayoutParams().width = webView.contentWidth;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}


	public void onRotate(int toInterfaceOrientation, double duration) {
	}

	public int getScaleSize() {
		return scaleSize;
	}

	public void setScaleSize(int size) {
		scaleSize = size;
	}
}
