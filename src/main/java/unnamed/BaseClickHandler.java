package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Opens what a clicked item points at: the installed app, a URL in the browser, or a market URL
 * in Google Play. Posted clicks go to handleClick.
 */
public abstract class BaseClickHandler implements ToolEventBus {

    private static final String TAG = "BaseClickHandler";

    /** Runs work on the UI thread. */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    private final Activity activity;

    public BaseClickHandler(Activity activity) {
        this.activity = activity;
    }

    public abstract void handleClick(ToolTopicClickEvent data);

    @Override
    public void post(ToolTopicClickEvent event) {
        handleClick(event);
    }

    protected void launchInstalledApp(ToolTopicClickEvent data) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(data.item.packageName);
        if (intent == null) {
            Logger.debug(TAG, "No launcher activity: " + data.item.packageName);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Opens the item's URL as it is, without resolving redirects.
     */
    protected void openDirectly(ToolTopicClickEvent data) {
        openDirectUrl(data, data.item.url);
    }

    /**
     * A market URL goes to the store, any other URL to the browser.
     */
    protected void openUrl(ToolTopicClickEvent data, String url) {
        if (isMarketUrl(url)) {
            openMarketUrl(data, url);
        } else {
            openDirectUrl(data, url);
        }
    }

    /**
     * Any thread may call this. Without an app for the URL a toast tells so.
     */
    protected void openDirectUrl(ToolTopicClickEvent data, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(activity.getString(AppResources.StringRes.toolbox_no_browser_play));
        }
    }

    protected boolean isMarketUrl(String url) {
        return url != null && (url.startsWith("market://")
                || url.startsWith("http://play.google.com/store/apps/")
                || url.startsWith("https://play.google.com/store/apps/"));
    }

    /**
     * Opened in the Play Store app when it is installed, else by whatever handles the URL.
     */
    protected void openMarketUrl(ToolTopicClickEvent data, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (PackageUtils.isInstalled(activity, "com.android.vending")) {
            intent.setPackage("com.android.vending");
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(activity.getString(AppResources.StringRes.toolbox_no_browser_play));
        }
    }

    /**
     * Posted to the UI thread, so any thread may call it.
     */
    protected void showToast(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected DefaultHttpClient createHttpClient() {
        return new DefaultHttpClient();
    }
}
