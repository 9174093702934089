/*
 * Shows one URL, passed under "url" inside an "extra" bundle, in a WebView with JavaScript on. A
 * progress bar is shown when a page starts, updated as it loads and hidden when it finishes. Load
 * errors open a dialog that reloads the page or closes the activity. Two JavaScript objects let
 * the page close the activity or post a "postMessage" MessageData onto the default EventBus.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dugame.mobile.app.R;
import com.beldafen.mobile.client.uis.BaseActivity;

import unnamed.AppInfo2;
import unnamed.ConfirmCallback;
import unnamed.MessageData;
import unnamed.UiUtils;
import de.greenrobot.event.EventBus;

public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private Activity activity;

    /**
     * The bundle is wrapped under "extra" and must hold a "url" string, or onCreate throws.
     */
    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("extra", bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        activity = this;
        String url = getUrlBundle().getString("url");
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        setupWebView();
        webView.loadUrl(url);
    }

    /**
     * Throws NullPointerException with a message when "url" is missing. If no "extra" bundle was
     * passed, the getString call itself fails.
     */
    private Bundle getUrlBundle() {
        Bundle bundle = getIntent().getBundleExtra("extra");
        if (bundle.getString("url") == null) {
            throw new NullPointerException("URL 为空");
        }
        return bundle;
    }

    private void setupWebView() {
        // Both clients are set in onCreate before loadUrl, so the first page's progress and errors
        // are handled too.
        webView.setWebViewClient(new ErrorWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        String ua = webView.getSettings().getUserAgentString();
        // Appends "/beldafen_android_app/" plus the app version to the default user agent, so pages
        // can identify this app.
        ua += "/beldafen_android_app/" + AppInfo2.Info.appVersion;
        webView.getSettings().setUserAgentString(ua);
        webView.getSettings().setSupportMultipleWindows(false);
        // Pages can call beldafen.close() and opener.postMessage(data, url). Only
        // @JavascriptInterface methods are reachable from JavaScript, and WebView calls them on
        // its own background thread, not the UI thread.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new MyXWalkViewInterface(), MyXWalkViewInterface.NAMESPACE);
        webView.addJavascriptInterface(new PostMessageToOpenerInterface(), PostMessageToOpenerInterface.NAMESPACE);
    }

    class ErrorWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns the default result (false), so the WebView loads every link itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Uses the WebView's error description when there is one, else a generic string. Retry
            // reloads the current page; cancel closes the activity.
            String errorMsg = activity.getString(R.string.player_dialog_unknow_error);
            if (!TextUtils.isEmpty(description)) {
                errorMsg = description;
            }
            UiUtils.showTwoButtonDialog(activity,
                    activity.getString(R.string.player_dialog_title),
                    errorMsg,
                    activity.getString(R.string.player_dialog_retry),
                    activity.getString(R.string.player_dialog_cancel),
                    new ConfirmCallback() {
                        @Override
                        public void onClick() {
                            webView.reload();
                        }
                    },
                    new ConfirmCallback() {
                        @Override
                        public void onClick() {
                            activity.finish();
                        }
                    }, false);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The bar is shown when a page starts, then onProgressChanged updates its value until
            // onPageFinished hides it.
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }
    }

    class ProgressChromeClient extends WebChromeClient {

        public ProgressChromeClient() {

        }

        @Override
        public void onProgressChanged(WebView view, int progressInPercent) {
            // Guards against a progress callback arriving before the bar is set.
            if (progressBar != null) {
                progressBar.setProgress(progressInPercent);
            }
            super.onProgressChanged(view, progressInPercent);
        }
    }

    public class PostMessageToOpenerInterface {

        public static final String NAMESPACE = "opener";

        @JavascriptInterface
        public void postMessage(String data, String url) {
            // Reached from JavaScript as opener.postMessage(data, url). Only data is forwarded;
            // url is ignored. The event is posted from the WebView's JavaScript thread.
            EventBus.getDefault().post(new MessageData("postMessage", data));
        }

    }

    public class MyXWalkViewInterface {

        public static final String NAMESPACE = "beldafen";

        @JavascriptInterface
        public void close() {
            // Reached as beldafen.close() and closes the activity.
            activity.finish();
        }
    }
}
