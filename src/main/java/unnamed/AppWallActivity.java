/*
 * Base activity for a full-screen app wall shown in a WebView. initFromIntent reads the base URL
 * plus either cached markup or a request URL from the intent extras. getContainer then lazily
 * builds the AdView and starts loading whichever source was given. Subclasses provide setupLayout
 * and getLayoutContainer, which onConfigurationChanged uses to detach the WebView and lay it out
 * again. The WebView's state is saved and restored along with the activity's.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public abstract class AppWallActivity extends Activity {

    private String baseUrl;
    private String landingPageCache;
    private ObderenWebView webView;
    private AdView container;
    private String requestUrl;

    /**
     * finish() only schedules the close, so initialize still stores its fields after this returns.
     */
    private void finishIfOffline() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ObderenLog.info("obderen.DispAppWallBase",
                        "No internet connection for AppWall display ... finishing()");
            finish();
        }
    }

    /**
     * Cached markup wins whenever its extra is present; otherwise the request URL extra is used.
     * Hardware acceleration defaults to on when its flag extra is absent.
     */
    protected void initFromIntent() {
        Intent intent = getIntent();

        if (intent.hasExtra("com.obderen.sdk.APP_WALL_MARKUP_CACHE_EXTRA")) {
            initialize(intent.getStringExtra("com.obderen.sdk.APP_WALL_BASE_URL_EXTRA"),
                    intent.getStringExtra("com.obderen.sdk.APP_WALL_MARKUP_CACHE_EXTRA"),
                    null);
        } else {
            initialize(intent.getStringExtra("com.obderen.sdk.APP_WALL_BASE_URL_EXTRA"),
                    null,
                    intent.getStringExtra("com.obderen.sdk.APP_WALL_URL_EXTRA"));
        }

        if (intent.getBooleanExtra("com.obderen.sdk.APP_WALL_ENABLE_HW_ACCEL_EXTRA", true))
            enableHardwareAcceleration(getWindow());
    }

    @SuppressLint("InlinedApi")
    public static void enableHardwareAcceleration(Window window) {
        // The flag exists only from Honeycomb on; older devices leave the window unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // set hardwareAccelerated flag
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            ObderenLog.info("obderen.DispAppWallBase",
                    "Use hardware acceleration has been enabled for AppWall window");
        }
    }

    /**
     * baseUrl is required, and exactly one of landingPageCache and requestUrl must be non-null.
     * Any other combination throws IllegalStateException before anything is stored.
     */
    private void initialize(String baseUrl, String landingPageCache, String requestUrl) {
        if (baseUrl == null) {
            throw new IllegalStateException("Base URL must be supplied to init()");
        }

        if (landingPageCache != null && requestUrl != null) {
            throw new IllegalStateException("Either landing page cache or request URL should be supplied, but not both");
        }

        if (landingPageCache == null && requestUrl == null) {
            throw new IllegalStateException("Landing page cache or request URL must be supplied");
        }

        finishIfOffline();

        this.baseUrl = baseUrl;
        this.landingPageCache = landingPageCache;
        this.requestUrl = requestUrl;
    }

    /**
     * The first call creates the container, keeps its WebView for the save and restore handlers,
     * and starts the load. Later calls return the same instance without reloading.
     */
    public AdView getContainer() {
        if (this.container != null) {
            return this.container;
        } else {
            this.container = createContainer();
            this.webView = this.container.getWebView();

            if (this.landingPageCache != null) {
                loadCachedMarkup(this.webView, this.landingPageCache, this.baseUrl);
            } else {
                loadRequestUrl(this.webView, this.requestUrl);
            }

            return this.container;
        }
    }

    public static void loadCachedMarkup(WebView webView, String landingPageCache,
            String baseUrl) {
        ObderenLog.info("obderen.DispAppWallBase",
                "Loading AppWall using cached markup");
        // The base URL gives the inline markup an origin, so relative links and scripts resolve
        // against it. No history URL is passed.
        webView.loadDataWithBaseURL(baseUrl,
                landingPageCache,
                "text/html",
                "utf-8",
                null);
    }

    public static void loadRequestUrl(WebView webView, String requestUrl) {
        ObderenLog.info("obderen.DispAppWallBase",
                "Loading AppWall using request URL: " + requestUrl);
        webView.loadUrl(requestUrl);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private AdView createContainer() {
        // Sets the field as well as returning it, so getContainer assigns the same object. The
        // window attributes are then widened to fill the parent in both directions.
        this.container = new AppWallContainer(this, baseUrl);

        android.view.ViewGroup.LayoutParams params = getWindow().getAttributes();
        params.height = ViewGroup.LayoutParams.FILL_PARENT;
        params.width = ViewGroup.LayoutParams.FILL_PARENT;

        getWindow().setAttributes((WindowManager.LayoutParams) params);

        return container;
    }

    public static class AppWallContainer extends AdView {

        public AppWallContainer(Context context, String baseUrl) {
            super(context);

            ObderenWebView webView = getWebView();
            webView.pendingUrl = baseUrl;

            // With the cache disabled and JavaScript enabled, the wall page always loads fresh and
            // its scripts run.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setJavaScriptEnabled(true);

            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        }
    }

    /**
     * The WebView is detached first so setupLayout can attach it again; Android throws when adding
     * a view that already has a parent.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Remove the WebView from its layout container
        if (webView != null && getLayoutContainer() != null)
            getLayoutContainer().removeView(webView);

        ObderenLog.debug("obderen.DispAppWallBase", "Reconfiguring .... ");
        super.onConfigurationChanged(newConfig);
        ObderenLog.debug("obderen.DispAppWallBase", "Configuration Change");
        setupLayout();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ObderenLog.debug("com.obderen.sdk", "Saving WebView state");
        // webView is assigned only in getContainer, so getContainer must have run before state is
        // saved or restored.
        webView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ObderenLog.debug("com.obderen.sdk", "Restoring WebView state");
        webView.restoreState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Called after each configuration change to place the detached WebView in the new layout.
     */
    protected abstract void setupLayout();

    /**
     * Must return the parent currently holding the WebView, or null, in which case nothing is
     * removed.
     */
    protected abstract ViewGroup getLayoutContainer();
}
