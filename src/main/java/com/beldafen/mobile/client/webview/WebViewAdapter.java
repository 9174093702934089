/*
 * Drives an Android WebView that runs an HTML5 game inside a PlayActivity. attachToContainer must
 * run first to supply the view, and loadGame then wires up the JavaScript bridge, the page client
 * and the chrome client. The lifecycle methods pass resume, pause and destroy straight to the
 * view, and evaluateJavascript posts script to the UI thread. Page scripts call the bridge object
 * to record timing and frame rate on the activity, hide its loading mask, or trigger its close,
 * download and share actions. A load error offers a retry that restarts the game, and URLs
 * matching the listed patterns open in a separate WebViewActivity.
 */
package com.beldafen.mobile.client.webview;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dugame.mobile.app.R;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.uis.activitys.PlayActivity;
import com.beldafen.mobile.client.uis.activitys.WebViewActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.Analytics;
import unnamed.AppInfo2;
import unnamed.ConfirmCallback;
import unnamed.DaoManager;
import unnamed.JsonBuilder;
import unnamed.NetworkUtils;
import unnamed.UiUtils;
import unnamed.ViewAdapter;
import unnamed.WhitelistUrls;

public class WebViewAdapter extends ViewAdapter {
    /**
     * Owning activity; bridge calls write its timing fields and call its UI methods.
     */
    private PlayActivity activity;
    /**
     * Set only by attachToContainer; every other method dereferences it, so calling them before
     * attach throws NullPointerException.
     */
    private WebView webView;

    public WebViewAdapter(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void attachToContainer(View view) {
        this.webView = (WebView) view;
    }

    @Override
    public void loadGame(H5GameBean gameBean) {
        // The bridge object is injected into page scripts under the name in NAMESPACE, and only
        // its @JavascriptInterface methods are callable from JavaScript.
        webView.addJavascriptInterface(new MyXWalkViewInterface(), MyXWalkViewInterface.NAMESPACE);
        webView.setWebViewClient(new GameWebViewClient(gameBean));
        webView.setWebChromeClient(new ChromeClient());
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(false);
        settings.setBlockNetworkImage(false);
        settings.setBlockNetworkLoads(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setLoadsImagesAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setSupportZoom(false);
        // The file-URL access settings exist only from API 16, so older devices skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        // The app marker and version are appended to the default user agent, so an agent ending in
        // "Safari/537.36" ends in "Safari/537.36/beldafen_android_app/" followed by the version.
        String userAgent = webView.getSettings().getUserAgentString();
        userAgent += "/beldafen_android_app/" + AppInfo2.Info.appVersion;
        webView.getSettings().setUserAgentString(userAgent);

        // Contents debugging needs API 19; the call is static and applies to every WebView in the
        // process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @Override
    public void callScript(String url, String context) {
        // Loads the url with no extra headers.
        webView.loadUrl(url, null);
    }

    @Override
    public void onResume() {
        // pauseTimers and resumeTimers act on the JavaScript timers of every WebView in the
        // process, so each pause here is undone only by this resume.
        webView.resumeTimers();
        webView.onResume();
    }

    @Override
    public void onPause() {
        webView.pauseTimers();
        webView.onPause();
    }

    @Override
    public void onDestroy() {
        // Pending loads are stopped before destroy releases the view; nothing may touch the view
        // afterwards.
        webView.stopLoading();
        webView.destroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void reload() {
        webView.reload();
    }

    @Override
    public void goBack() {
        webView.goBack();
    }

    @Override
    public void goForward() {
        webView.goForward();
    }

    @Override
    public void stopLoading() {
        webView.stopLoading();
    }

    @Override
    public void evaluateJavascript(final String script) {
        // WebView calls must run on the UI thread, and bridge methods arrive on another thread, so
        // the load is posted there. The script is appended as given, so "foo()" loads
        // "javascript:foo()".
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:" + script);
            }
        });
    }

    /**
     * Page client bound to the game being played, so a retry after an error restarts that same
     * game.
     */
    class GameWebViewClient extends WebViewClient {
        private H5GameBean gameBean;

        GameWebViewClient(H5GameBean gameBean) {
            this.gameBean = gameBean;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            String msg = activity.getString(R.string.player_dialog_unknow_error);
            if (!TextUtils.isEmpty(description)) {
                msg = description;
            }
            UiUtils.showTwoButtonDialog(activity, activity.getString(R.string.player_dialog_title), msg, activity.getString(R.string.player_dialog_retry), activity.getString(R.string.player_dialog_cancel), new unnamed.ConfirmCallback() {
                @Override
                public void onClick() {
                    // With no game bean, retry does nothing.
                    if (gameBean != null) {
                        webView.stopLoading();
                        DaoManager.getInstance().getGameHistoryDao().save(gameBean);
                        activity.startGame();
                        Analytics.getInstance().logPlayGame(activity, gameBean.getId(), gameBean.getName(), gameBean.getPlayUrl());
                    }
                }
            }, new unnamed.ConfirmCallback() {
                @Override
                public void onClick() {
                    activity.finish();
                }
            }, false);
        }

        // URLs matching one of the listed patterns open in a separate WebViewActivity.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each pattern is compiled on every call and tested with find(), so a match on any
            // substring of the url counts; the first match ends the loop.
            boolean inWhiteList = false;
            for (int i = 0; i < WhitelistUrls.URL_PATTERNS.length; ++i) {
                Pattern p = Pattern.compile(WhitelistUrls.URL_PATTERNS[i]);
                Matcher m = p.matcher(url);
                if (m.find()) {
                    inWhiteList = true;
                    break;
                }
            }
            if (inWhiteList) {
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                WebViewActivity.start(activity, bundle);
                // Returning true stops this view from loading the url itself.
                return true;
            }
            // Unlisted urls fall through to the default handling, which lets this WebView load
            // them.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Logs page console output at verbose level and forwards load progress to the adapter's
     * listener.
     */
    class ChromeClient extends WebChromeClient {
        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            Log.v("ChromeClient", "invoked: onConsoleMessage() - " + sourceID + ":" + lineNumber + " - " + message);
            super.onConsoleMessage(message, lineNumber, sourceID);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            Log.v("ChromeClient", cm.message() + " -- From line "
                    + cm.lineNumber() + " of "
                    + cm.sourceId());
            // Returning true marks the message as handled, so the WebView does not log it again
            // itself.
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (getListener() != null) {
                // The listener inherited from ViewAdapter gets the view and the progress, 0 to
                // 100, through onItemClick.
                getListener().onItemClick(view, newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Bridge methods run on a WebView background thread, so those that touch views post through
     * runOnUiThread, while field writes and the other activity calls run directly on that thread.
     */
    public class MyXWalkViewInterface {
        public static final String NAMESPACE = "beldafen";

        @JavascriptInterface
        public void pageLoaded() {
            // Marks when the page reported loading done; pageStart sets the matching start time.
            activity.loadFinishTime = System.currentTimeMillis();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.hideLoadingMask();
                }
            });
        }

        @JavascriptInterface
        public void pageStart() {
            activity.gameStartTime = System.currentTimeMillis();
        }

        @JavascriptInterface
        public void pageFps(int fps) {
            // The page's frame rate is stored as the activity's playState.
            activity.playState = fps;
        }

        @JavascriptInterface
        public void showAd(String jsonArg) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The close countdown is a view change, so it is posted to the UI thread.
                    activity.showCloseCountdown();
                }
            });
        }

        @JavascriptInterface
        public void close() {
            activity.finish();
        }

        @JavascriptInterface
        public void download() {
            activity.onDownloadClick();
        }

        @JavascriptInterface
        public void shareFacebook() {
            activity.onFacebookClick();
        }

        @JavascriptInterface
        public String getAppInfo() {
            // Builds a JSON string for the page with the device id, app version and version code,
            // language, and three network flags read at call time.
            JsonBuilder json = new JsonBuilder();
            json.put("deviceId", AppInfo2.Info.deviceId);
            json.put("version", AppInfo2.Info.appVersion);
            json.put("versionCode", AppInfo2.Info.versionCode);
            json.put("language", AppInfo2.Info.language);
            json.put("isWifi", NetworkUtils.isWifi());
            json.put("isNetAvailable", NetworkUtils.isNetworkAvailable());
            json.put("is3G", NetworkUtils.is3GOrAbove());
            return json.toString();
        }
    }
}
