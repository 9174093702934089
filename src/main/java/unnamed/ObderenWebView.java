/*
 * WebView for ad markup that routes clicks away from the ad. Its AppWebViewClient opens Google
 * Play links through an ACTION_VIEW activity and lets links to the host of the last finished page
 * load in this view. It hands every other link, and any link containing clickAd.jsp, to a hidden
 * second WebView. That view's DspWebViewClient follows redirects: a Play link opens the market,
 * and otherwise the final http or https page opens in an external activity. This view also tracks
 * a loading flag, pins the horizontal touch position, and can size itself exactly to given content
 * dimensions.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Map;

public class ObderenWebView extends WebView {

	protected Context context;
	protected Activity activity;
	private AdView adView;

	/**
	 * When both values are positive, onMeasure forces this exact size; if either is zero, the
	 * parent's measure specs are used unchanged.
	 */
	int contentWidth = 0;
	int contentHeight = 0;
	/**
	 * X position of the last ACTION_DOWN, reused for the move, up and cancel events that follow.
	 */
	float touchDownX = 0;

	ObderenWebView self = this;
	String errorMessage = "An error occured taking you to Google Play. Please try again.";
	/**
	 * Controls the long toast shown for load errors other than market links that are passed
	 * through.
	 */
	public boolean showErrorToast = true;
	/**
	 * When false, links leaving the ad are only logged, and the second view loads nothing.
	 */
	public boolean allowRedirects = true;
	/**
	 * Only error handling reads this flag; shouldOverrideUrlLoading sends market links to an
	 * activity whatever its value.
	 */
	public boolean handleMarketLinks = true;
	/**
	 * Set true by each load override and cleared when a page finishes or an error arrives.
	 */
	protected boolean loading = false;
	protected String pendingUrl = "";

	public ObderenWebView(Context context, AdView adView)  {
		super(context);
		setAdViewContainer(adView);
		// adView must be set before init, because init calls hideProgress, which reads it.
		init(context);
	}
	
	public void setAdViewContainer(AdView adView) {
		this.adView = adView;
	}
	
	public void hideProgress() {
		if (adView != null) {
			adView.hideProgress();
		}
	}

	public void init(Context context) {
		this.context  = context;
		this.setBackgroundColor(Color.TRANSPARENT);  // Don't draw a background
		this.hideProgress();
		// The activity is kept only when the context is one; otherwise the progress-bar calls
		// below are skipped.
		if (Activity.class.isInstance(this.context)) {
			this.activity = (Activity) this.context;
		}
		AppWebViewClient wvc = new AppWebViewClient(this);
		// Each ObderenWebView gets its own hidden second view, built from this view's context.
		wvc.setDspWebView( createDspWebView() );
		this.setWebViewClient(wvc);

		// Keep the horizontal touch position fixed at where the gesture started.
		setOnTouchListener(new View.OnTouchListener() {               
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchDownX = event.getX();
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_MOVE:
						event.setLocation(touchDownX, event.getY());
						break;
				}
				// Returning false lets the WebView handle the adjusted event normally, so vertical
				// scrolling still works.
				return false;
				}
		});

	} 

	private boolean isMarketUrl(String url) {
		return url.startsWith("market://")
				|| url.startsWith("http://play.google.com")
				|| url.startsWith("https://play.google.com");
	}

	private boolean isWebUri(Uri uri) {
		String scheme = uri.getScheme();
		// The scheme comparison ignores case; a URI without a scheme returns null here, which
		// gives false.
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}


	public synchronized void setLoading(boolean loading) {
		this.loading = loading;
	}
	
	/* (non-Javadoc)
	 * @see android.webkit.WebView#loadData(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void loadData(String data, String mimeType, String encoding) {
		this.loading = true;
		super.loadData(data, mimeType, encoding);
	}

	/* (non-Javadoc)
	 * @see android.webkit.WebView#loadDataWithBaseURL(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void loadDataWithBaseURL(String baseUrl, String data,
			String mimeType, String encoding, String historyUrl) {
		loading = true;
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}
	
	/* (non-Javadoc)
	 * @see android.webkit.WebView#loadUrl(java.lang.String, java.util.Map)
	 */
	@Override
	public void loadUrl(String url,
			Map<String, String> additionalHttpHeaders) {
		this.loading = true;
		super.loadUrl(url, additionalHttpHeaders);
	}
	
	/* (non-Javadoc)
	 * @see android.webkit.WebView#loadUrl(java.lang.String)
	 */
	@Override
	public void loadUrl(String url) {
		this.loading = true;
		super.loadUrl(url);
	}
	
	/* (non-Javadoc)
	 * @see android.webkit.WebView#onMeasure(int, int)
	 */
	@Override
	public void onMeasure(int widthSpec, int heightSpec) {
		// For example, contentWidth 320 and contentHeight 50 measure the view at exactly 320 by
		// 50, whatever the parent allows.
		if ((contentWidth > 0) && (contentHeight > 0)) {
			int newWidthMeasureSpec  = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);
			int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY);
			super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
		} else {
			super.onMeasure(widthSpec, heightSpec);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private WebView createDspWebView() {
		WebView dspWebView = new WebView(getContext());
		// JavaScript is switched on only in the second view; this view's settings are not changed
		// here.
		dspWebView.getSettings().setJavaScriptEnabled(true);
		dspWebView.setWebViewClient(new DspWebViewClient());
		return dspWebView;
	}
	

	/**
	 * Client for the ad's own view; it remembers the last finished page to tell navigation within
	 * the ad from clicks that leave it.
	 */
	public class AppWebViewClient extends WebViewClient {

		private final ObderenWebView appWebView;
		private WebView dspWebView;
		/**
		 * Null until the first page finishes, so every non-market link before then is handed to
		 * the second view.
		 */
		private Uri lastUri;

		public AppWebViewClient(ObderenWebView appWebView) {
			this.appWebView = appWebView;
		}

		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#onLoadResource(android.webkit.WebView, java.lang.String)
		 */
		@Override 
		public void onLoadResource(WebView view, String url) {
		   	ObderenLog.debug("obderen.ObderenWebView", "Loading resource: " + url);
			super.onLoadResource(view, url);
		}

		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingURL) {
			ObderenLog.info("obderen.ObderenWebView", "Error received loading URL: code: " + errorCode + 
					" description: " + description + " URL: " + failingURL);
			// Cleared before branching, so both paths leave the loading flag false.
			appWebView.setLoading(false);
			
			// A failed market:// load is treated as if the page finished.
			if ( (handleMarketLinks) && (failingURL.startsWith("market://")) ) {
				ObderenLog.warn("obderen.ObderenWebView", "Got an error trying to load a URL, but it's a market link, so passing it to Google Play.");
				// Routing through onPageFinished also hides progress and records the market URL as
				// lastUri.
				this.onPageFinished(view, failingURL);
			} else {
				if (showErrorToast) {
					Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
				}
				if (activity != null) {
					activity.setProgressBarIndeterminateVisibility(false);
				}
				hideProgress();
				
				super.onReceivedError(view, errorCode, description, failingURL);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean handledUrl = true;
			String marketURI;
			
			if ( isMarketUrl(url) ) {
				ObderenLog.debug("obderen.ObderenWebView", "Market:// Override: " + url);
				marketURI = url;
				try {
					context.startActivity(new Intent(
							Intent.ACTION_VIEW, 
							Uri.parse(marketURI)
					));
				} catch (ActivityNotFoundException ex) {
					// If no app can handle the link, the error is only logged and the click is
					// still consumed.
					ObderenLog.error("obderen.ObderenWebView", "Unable to launch activity for: " + marketURI + "  Error: " + ex.getMessage());
				}
			} else {
								
				Uri newUrl = Uri.parse(url);
				// A link is handed off when there is no earlier page, it has no host, its host
				// differs, or it contains clickAd.jsp. For example, after a page on a.example, a
				// link to a.example/page stays in this view, but a.example/clickAd.jsp?id=1 is
				// handed off.
				if (lastUri == null || newUrl.getHost() == null || ! newUrl.getHost().equals(lastUri.getHost()) || url.contains("clickAd.jsp")) {
					ObderenLog.debug("obderen.ObderenWebView", "Redirect Override: " + url);
					if (allowRedirects && this.dspWebView != null) {
						// Kept invisible so it only follows the link's redirects; its client opens
						// the final destination outside this view.
						this.dspWebView.setVisibility(View.INVISIBLE);
						this.dspWebView.loadUrl(url);
					} else {
						ObderenLog.debug("obderen.ObderenWebView", "Clicked non-market link. Not opening system browser for url: " + url);
					}
				} else {
					ObderenLog.debug("obderen.ObderenWebView", "Will suppress Override for: " + url);
					// Same host as the last finished page: let the WebView load it.
					handledUrl = false;
				}
			}
			
			// By default, consume this click by returning TRUE.
			//
			return handledUrl;
			
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			ObderenLog.debug("obderen.ObderenWebView", "Page finished: " + url);
			if (activity != null) {
				activity.setProgressBarIndeterminateVisibility(false);
			}
			hideProgress();
			appWebView.setLoading(false);
			// Recorded after every finished page, and read by the same-host test in
			// shouldOverrideUrlLoading.
			this.lastUri = Uri.parse(url);
			
			super.onPageFinished(view, url);
		}
		
		public void setDspWebView(WebView dspWebView) {
			this.dspWebView = dspWebView;
		}
	}

	public class DspWebViewClient extends WebViewClient {
		/**
		 * Read when a page finishes to decide whether the final URL should open in an external
		 * activity.
		 */
		boolean reachedMarket = false;
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Each click's page starts out not having reached the market.
			reachedMarket = false;
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean handledUrl = true;
			String marketURI;
			
			if ( isMarketUrl(url) ) {
				ObderenLog.info("obderen.ObderenWebView", "DSP market:// Override: " + url);
				marketURI = url;
				try {
					context.startActivity(new Intent(
							Intent.ACTION_VIEW, 
							Uri.parse(marketURI)
					));
				} catch (ActivityNotFoundException ex) {
					ObderenLog.error("obderen.ObderenWebView", "Unable to launch activity for: " + marketURI + "  Error: " + ex.getMessage());
				}
				
				// Set even when launching the market fails, so the finished page is then not
				// opened as a web URL either.
				reachedMarket = true;
			} else {
				ObderenLog.debug("obderen.ObderenWebView", "Will suppress DSP Override for: " + url);
				// Not a market link: let the WebView load it.
				handledUrl = false;
			}
			
			// By default, consume this click by returning TRUE.
			//
			return handledUrl;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (! this.reachedMarket) {
				ObderenLog.debug("obderen.ObderenWebView", "DSP Page did not reach market and finished at: " + url);
				String nonMarketURI = url;
				Uri nonMarketUri = Uri.parse(nonMarketURI);
				if (isWebUri(nonMarketUri)) {
					try {
						context.startActivity(new Intent(
								Intent.ACTION_VIEW, 
								nonMarketUri
						));
					} catch (ActivityNotFoundException ex) {
						ObderenLog.error("obderen.ObderenWebView", "Unable to launch activity for: " + nonMarketURI + "  Error: " + ex.getMessage());
					}
				} else {
					ObderenLog.debug("obderen.ObderenWebView", "Not opening non-web url: " + nonMarketURI);
				}
			} else {
				ObderenLog.debug("obderen.ObderenWebView", "DSP Page reached market and finished at: " + url);
			}
			
			super.onPageFinished(view, url);
		}
		
	}
}
