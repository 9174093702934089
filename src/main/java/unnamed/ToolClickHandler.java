/*
 * Routes a click on a catalogue item. Installed apps are launched; otherwise the click is reported
 * and the item's URL is opened, either as a web URL or, for download items, through a store or a
 * direct link. When RegionUtils.isOverseas() holds and the Play Store app is present, a non-market
 * URL is followed through its redirects until a market URL appears, which opens in the store. A
 * WebView does this on newer OS versions and Apache HttpClient on older ones, and any error,
 * timeout or non-redirect falls back to openDirectUrl. Cancelling the loading dialog marks
 * pendingRedirect, whose callbacks then report the cancellation instead of opening anything.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

import unnamed.AppResources.StringRes;
import unnamed.AppResources.StyleRes;

public class ToolClickHandler extends BaseClickHandler {

    private static final String TAG = "ToolClickHandler";
    /**
     * Milliseconds the WebView may spend on a page without a new navigation or finish before
     * falling back to the direct URL.
     */
    private static final long TIMEOUT_START = 30000L;
    /**
     * Milliseconds to wait after a page finishes for a further redirect before falling back to the
     * direct URL.
     */
    private static final long TIMEOUT_FINISH = 2000L;

    /**
     * Follower created by the latest resolveRedirect; only this one is reached by
     * cancelPendingRedirect.
     */
    private ClickCanceller pendingRedirect;
    private LoadingDialog loadingDialog;
    /**
     * Created on the first WebView redirect and reused; each redirect stops the previous load and
     * installs a new client.
     */
    private WebView webView;
    private Context context;
    private Activity activity;

    public ToolClickHandler(Activity activity) {
        super(activity);
        this.context = activity;
        this.activity = activity;
    }

    public void handleClick(ToolTopicClickEvent data) {
        handleClickReporting(data, true);
    }

    /**
     * Installed packages are launched without a click report. openType 0 opens url as a web URL
     * and 1 treats it as a download; other values only log. isDirectOpenEnabled returns false
     * here, so the openDirectly branch is reached only when a subclass overrides it.
     */
    public void handleClickReporting(final ToolTopicClickEvent data,
            boolean reportClick) {
        if (PackageUtils.isInstalled(context, data.item.packageName)) {
            launchInstalledApp(data);
            return;
        }

        if (reportClick) {
            ClickReporter.reportClick(context, data);
        }

        if (isDirectOpenEnabled() && !PackageUtils.isNetworkConnected(context)) {
            openDirectly(data);
        } else if (data.item.openType == 0) {
            openUrl(data, data.item.url);
        } else if (data.item.openType == 1) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "Clicked URL: " + data.item.url);
            }

            if (RegionUtils.isOverseas()) {
                openPlayStore(data);
            } else {
                openChinaDownload(data);
            }
        } else {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "Unknown Open type: " + data.item.openType);
            }
        }
    }

    /**
     * Called by the loading dialog's cancel listener.
     */
    protected void stopRedirect() {
        cancelPendingRedirect();
    }

    /**
     * Without the Play Store package the URL opens directly, and a market URL opens the store at
     * once. Only other URLs are resolved, with the loading dialog shown first.
     */
    private void openPlayStore(ToolTopicClickEvent data) {
        boolean hasPlay = PackageUtils.isInstalled(context, "com.android.vending");
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "Click with Play installed? " + hasPlay);
        }

        if (!hasPlay) {
            openDirectUrl(data, data.item.url);
            return;
        }

        String url = data.item.url;
        if (isMarketUrl(url)) {
            openMarketUrl(data, url);
            return;
        }

        showLoading(StringRes.toolbox_loading_switch_google_play_des);
        resolveRedirect(data, url);
    }

    private void openChinaDownload(ToolTopicClickEvent data) {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "CHINA Click to download:" + data.item.packageName);
        }
        openDirectUrl(data, data.item.url);
    }

    /**
     * isNewerOs picks the WebView path, which runs on the calling thread. Otherwise
     * followHttpRedirect goes through UiThreadPool.execute rather than running inline, since it
     * blocks on network I/O.
     */
    protected void resolveRedirect(final ToolTopicClickEvent data, final String originalUrl) {
        if (PackageUtils.isNewerOs()) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "Newer OS, use WebView redirect.");
            }
            redirectWithWebView(data, originalUrl);

        } else {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "Older OS, use Http redirect.");
            }
            UiThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    followHttpRedirect(data, originalUrl);
                }
            });
        }
    }

    /**
     * Posted to the inherited handler so callers on any thread can use it. The dialog is created
     * once and reused, with its message replaced each time, and nothing is shown while the
     * activity is finishing.
     */
    protected void showLoading(final int dialogDes) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }

                if (loadingDialog == null) {
                    loadingDialog = createLoadingDialog();
                }
                loadingDialog.setMessage(dialogDes);
                loadingDialog.show();
            }
        });
    }

    /**
     * Dismisses only a dialog that showLoading has already created.
     */
    protected void hideLoading() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing() && loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Cancelling the dialog, for example with Back, cancels the pending redirect.
     */
    private LoadingDialog createLoadingDialog() {
        LoadingDialog dialog = new LoadingDialog(activity, StyleRes.Dialog_Fullscreen);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "User Canceled Dialog.");
                }
                stopRedirect();
            }
        });
        return dialog;
    }

    /**
     * Stores a new HttpRedirectHandler as pendingRedirect, then runs a GET with a 10 s connect
     * timeout and a 20 s read timeout. The handler never lets HttpClient follow a redirect itself;
     * it inspects the response and either opens the result or calls this method again for the
     * Location. Each hop is therefore a new request with a new client, nested inside the previous
     * execute call. Any exception opens the original URL directly and hides the dialog.
     */
    protected void followHttpRedirect(ToolTopicClickEvent data,
            String originalUrl) {
        DefaultHttpClient httpclient = createHttpClient();
        HttpRedirectHandler redirectHandler = new HttpRedirectHandler(data);
        this.pendingRedirect = redirectHandler;
        httpclient.setRedirectHandler(redirectHandler);

        if (Logger.isEnabled()) {
            Logger.debug(TAG, "[Http] Decode URL: " + originalUrl);
        }
        try {
            HttpGet httpget = new HttpGet(originalUrl);
            HttpParams params = httpget.getParams();
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout(params, 20000);

            HttpResponse response = httpclient.execute(httpget);
            response.getEntity();
        } catch (Exception e) {
            Logger.error(TAG, "[Http] Others error: ", e);
            openDirectUrl(data, originalUrl);
            hideLoading();
        }
    }

    /**
     * Settings are applied only when the WebView is created. stopLoading halts an earlier
     * resolution before the new client replaces it, so callbacks for this URL go to the new
     * client.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(11)
    protected void redirectWithWebView(ToolTopicClickEvent data,
            String originalUrl) {
        if (webView == null) {
            webView = new WebView(context);
            WebSettings setting = webView.getSettings();
            setting.setAllowContentAccess(true);
            setting.setJavaScriptEnabled(true);
            setting.setUserAgentString("exampletoolbox/3.2 (Linux; Android; Tapas OTA)");
        }

        webView.stopLoading();
        WebRedirectClient webClient = new WebRedirectClient(data);
        this.pendingRedirect = webClient;
        webView.setWebViewClient(webClient);

        if (Logger.isEnabled()) {
            Logger.debug(TAG, "[WebView] Decode URL: " + originalUrl);
        }
        webView.loadUrl(originalUrl);
    }

    /**
     * isRedirectRequested always returns false, so HttpClient returns each response unfollowed and
     * the decision is made here. For a 301, 302, 303 or 307 with a Location, a market URL opens in
     * the store and any other URL is requested anew. Any other status opens the item's own URL
     * directly, and once cancelled the next response only reports the cancellation.
     */
    class HttpRedirectHandler implements ClickCanceller, RedirectHandler {
        private ToolTopicClickEvent data;
        private volatile boolean cancelled = false;

        public HttpRedirectHandler(ToolTopicClickEvent toolData) {
            this.data = toolData;
        }

        @Override
        public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
            if (cancelled) {
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "[Http]Action canceled.");
                }
                ClickReporter.reportCanceled(activity, data);
                return false;
            }

            int statusCode = response.getStatusLine().getStatusCode();
            if ((statusCode == HttpStatus.SC_SEE_OTHER) ||
                (statusCode == HttpStatus.SC_MOVED_TEMPORARILY) ||
                (statusCode == HttpStatus.SC_MOVED_PERMANENTLY) ||
                (statusCode == HttpStatus.SC_TEMPORARY_REDIRECT)) {

                Header[] locations = response.getHeaders("Location");
                String url = locations[0].getValue();
                if (url == null) {
                    if (Logger.isEnabled()) {
                        Logger.debug(TAG, "[Http] null URL.");
                    }
                    openDirectUrl(data, data.item.url);
                    hideLoading();

                } else if (isMarketUrl(url)) {
                    if (Logger.isEnabled()) {
                        Logger.debug(TAG, "[Http] Market URL: " + url);
                    }
                    openMarketUrl(data, url);
                    hideLoading();

                } else {
                    followHttpRedirect(data, url);
                }

            } else {
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "[Http] non-Market URL: " + data.item.url);
                }
                openDirectUrl(data, data.item.url);
                hideLoading();
            }

            return false;
        }

        public URI getLocationURI(HttpResponse response, HttpContext context)
                throws ProtocolException {
            return null;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    /**
     * finished is set by a timeout that has acted, so other timers do nothing; onPageStarted
     * resets it. consumed marks a navigation intercepted by shouldOverrideUrlLoading, after which
     * finish and error callbacks are ignored. cancelled is set through cancel from the dialog.
     */
    class WebRedirectClient extends WebViewClient implements ClickCanceller {
        ToolTopicClickEvent data;
        private volatile boolean finished = false;
        private volatile boolean cancelled = false;
        private volatile boolean consumed = false;
        /**
         * Captured in onPageStarted so timeoutStartTask can stop the load.
         */
        WebView webView;

        public WebRedirectClient(ToolTopicClickEvent data) {
            this.data = data;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            handleError("Error: " + errorCode);
        }

        @Override
        @TargetApi(11)
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
            // The default WebViewClient handling cancels the load on an SSL error, after which
            // handleError falls back to the item's URL.
            super.onReceivedSslError(view, handler, error);
            handleError("SslError");
        }

        /**
         * Each new page clears finished and consumed and restarts the 30 s start timer, so the
         * timeouts cover one page at a time; a chain of three redirect pages gets 30 s for each.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "[WebView] onPageStarted.");
            }

            this.webView = view;
            finished = false;
            consumed = false;
            handler.removeCallbacks(timeoutStartTask);
            handler.removeCallbacks(timeoutFinishTask);
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "[WebView] start TIMEOUT_START: " + url);
            }
            handler.postDelayed(timeoutStartTask, TIMEOUT_START);
        }

        /**
         * Returning true keeps the WebView from loading the URL. That happens on cancel, on a null
         * URL (which falls back to the item URL) and on a market URL (which opens the store). Any
         * other URL returns false so the WebView follows it, with the start timer re-armed unless
         * a timeout has already acted.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "[WebView] shouldOverrideUrlLoading.");
            }

            handler.removeCallbacks(timeoutStartTask);
            handler.removeCallbacks(timeoutFinishTask);
            if (cancelled) {
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "[WebView]Action canceled.");
                }
                consumed = true;
                return true;
            }

            if (url == null) {
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "[WebView] null URL.");
                }
                openDirectUrl(data, data.item.url);
                hideLoading();
                consumed = true;
                return true;
            }

            if (isMarketUrl(url)) {
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "[WebView] Market URL: " + url);
                }
                openMarketUrl(data, url);
                hideLoading();
                consumed = true;
                return true;
            }

            if (Logger.isEnabled()) {
                Logger.debug(TAG, "[WebView] Decode URL: " + url);
            }

            if (!finished) {
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "[WebView] start TIMEOUT_START: " + url);
                }
                handler.postDelayed(timeoutStartTask, TIMEOUT_START);
            }
            return false;
        }

        /**
         * After a cancel the error is only reported, and after a consumed navigation it is
         * ignored. Otherwise both timers are dropped and the item's URL opens directly.
         */
        private void handleError(String msg) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "[WebView] handleError");
            }

            handler.removeCallbacks(timeoutStartTask);
            handler.removeCallbacks(timeoutFinishTask);
            if (cancelled) {
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "[WebView]Action canceled.");
                }
                ClickReporter.reportCanceled(activity, data);
                return;
            }

            if (consumed) {
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "[WebView] already consumed");
                }
                return;
            }

            if (Logger.isEnabled()) {
                Logger.debug(TAG, "[WebView] onReceivedError: " + msg);
            }
            openDirectUrl(data, data.item.url);
            hideLoading();
        }

        /**
         * Fires when 30 s pass with no page finish or redirect; it stops loading and falls back,
         * or reports a cancellation. Setting finished keeps it from acting twice and stops further
         * timers from being armed.
         */
        private Runnable timeoutStartTask = new Runnable() {
            @Override
            public void run() {
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "[WebView] Timeout TIMEOUT_START.");
                }

                if (!finished) {
                    finished = true;
                    webView.stopLoading();
                    if (cancelled) {
                        if (Logger.isEnabled()) {
                            Logger.debug(TAG, "[WebView] StartRunnable canceled.");
                        }
                        ClickReporter.reportCanceled(activity, data);
                    } else {
                        openDirectUrl(data, data.item.url);
                        hideLoading();
                    }
                }
            }
        };

        /**
         * A finished page that is not a market URL may still redirect on its own, so instead of
         * falling back at once it waits TIMEOUT_FINISH. A navigation in that window drops the
         * timer through shouldOverrideUrlLoading or onPageStarted.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "[WebView] Page finished");
            }

            handler.removeCallbacks(timeoutStartTask);
            handler.removeCallbacks(timeoutFinishTask);

            if (cancelled) {
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "[WebView]Action canceled.");
                }
                ClickReporter.reportCanceled(activity, data);
                return;
            }

            if (consumed) {
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "[WebView] already consumed");
                }
                return;
            }

            if (!finished) {
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "[WebView] start TIMEOUT_FINISH: " + url);
                }
                handler.postDelayed(timeoutFinishTask, TIMEOUT_FINISH);
            }
        }

        /**
         * Runs 2 s after a page finished with no further navigation, treats that page as the end
         * of the chain, and opens the item's URL directly or reports a cancellation. Unlike
         * timeoutStartTask, it does not stop the WebView.
         */
        private Runnable timeoutFinishTask = new Runnable() {
            @Override
            public void run() {
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "[WebView] timeout TIMEOUT_FINISH.");
                }

                if (!finished) {
                    finished = true;
                    if (cancelled) {
                        if (Logger.isEnabled()) {
                            Logger.debug(TAG, "[WebView]FinishRunnable canceled.");
                        }
                        ClickReporter.reportCanceled(activity, data);
                        return;
                    }

                    openDirectUrl(data, data.item.url);
                    hideLoading();
                }
            }
        };
    }

    /**
     * Does nothing until a first resolveRedirect has stored a follower.
     */
    protected void cancelPendingRedirect() {
        if (pendingRedirect != null) {
            pendingRedirect.cancel();
        }
    }

    /**
     * Returns false here; a subclass can override it to enable the offline branch in
     * handleClickReporting.
     */
    protected boolean isDirectOpenEnabled() {
        return false;
    }

    /**
     * Implemented by both redirect followers, so stopRedirect can cancel either one through
     * pendingRedirect.
     */
    public interface ClickCanceller {
        void cancel();
    }
}
