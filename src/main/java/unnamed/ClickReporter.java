package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports clicks on items. A reported click is also kept, by package name, so that installing
 * that app later is reported as an install from the toolbox (see ToolboxInitializer.onPackageAdded).
 */
public class ClickReporter {

    private static final String TAG = "ClickReporter";
    private static final String PREFS = "toolbox_clicks";

    public static void reportClick(Context context, ToolTopicClickEvent data) {
        ReportUploader.upload(context, "click", data);
        try {
            String json = ItemReportEntry.toJson(data).toString();
            getPrefs(context).edit().putString(data.item.packageName, json).apply();
        } catch (JSONException e) {
            Logger.error(TAG, "click not kept", e);
        }
    }

    /**
     * The user cancelled the store redirect that the click started.
     */
    public static void reportCanceled(Context context, ToolTopicClickEvent data) {
        ReportUploader.upload(context, "cancel", data);
    }

    /**
     * Reports the install of a package clicked before, once; other packages are ignored.
     */
    public static void reportInstalled(Context context, String packageName) {
        SharedPreferences prefs = getPrefs(context);
        String json = prefs.getString(packageName, null);
        if (json == null) {
            return;
        }
        prefs.edit().remove(packageName).apply();
        try {
            ItemReportEntry click = ItemReportEntry.fromJson(new JSONObject(json));
            ReportUploader.upload(context, "install", click);
        } catch (JSONException e) {
            Logger.error(TAG, "kept click unreadable", e);
        }
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
