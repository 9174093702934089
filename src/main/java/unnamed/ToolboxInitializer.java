package unnamed;

import android.content.Context;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Entry points of the toolbox for its host app: start-up and the broadcasts it hands on.
 */
public class ToolboxInitializer {

    /**
     * debug switches the toolbox's logging on or off.
     */
    public static void initialize(Context context, boolean debug) {
        Logger.setEnabled(debug);
        initialize(context);
    }

    /**
     * Gives the report path its context and sets up the image loader the toolbox views use,
     * unless the host app has already done so.
     */
    public static void initialize(Context context) {
        Context appContext = context.getApplicationContext();
        ReportManager.getInstance().setContext(appContext);
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(appContext));
        }
    }

    /**
     * Once a network is connected, reports that met no server are sent again.
     */
    public static void onConnectivityChanged(Context context, Intent intent) {
        if (PackageUtils.isNetworkConnected(context)) {
            ReportUploader.retryPending();
        }
    }

    /**
     * A new install (not an update) renews the installed-package list, and is reported when the
     * app was clicked in the toolbox before.
     */
    public static void onPackageAdded(Context context, Intent intent) {
        if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        PackageUtils.release(context);
        ClickReporter.reportInstalled(context, intent.getData().getSchemeSpecificPart());
    }
}
