package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageUtils {

    /**
     * Names of the installed packages, read once on first use and dropped by release, so the lists
     * do not ask the package manager for every row.
     */
    private static Set<String> installed;

    /**
     * False for a null or empty name.
     */
    public static synchronized boolean isInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (installed == null) {
            installed = new HashSet<String>();
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            for (PackageInfo info : packages) {
                installed.add(info.packageName);
            }
        }
        return installed.contains(packageName);
    }

    /**
     * Drops the installed-package list; the next isInstalled reads it again.
     */
    public static synchronized void release(Context context) {
        installed = null;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Honeycomb (API 11) and later, where redirects are resolved in a WebView.
     */
    public static boolean isNewerOs() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Ignored.
            }
        }
    }

    /**
     * A server text may hold one string per language as a JSON object, e.g.
     * {"en":"Games","de":"Spiele"}: the one of the context's language is taken, else "en". Any
     * other text is returned as it is.
     */
    public static String getLocalizedText(Context context, String text) {
        if (text == null || !text.trim().startsWith("{")) {
            return text;
        }
        try {
            JSONObject texts = new JSONObject(text);
            Locale locale = context.getResources().getConfiguration().locale;
            String value = texts.optString(locale.getLanguage(), null);
            if (value == null) {
                value = texts.optString("en", text);
            }
            return value;
        } catch (JSONException e) {
            return text;
        }
    }
}
