/*
 * Stores and reads JSON text by key in the private "app_cache" SharedPreferences file; a key that
 * was never stored reads back as null.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class AppCache {

    public static void putCache(Context context, String key, String json) {
        SharedPreferences preferences = context.getSharedPreferences("app_cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, json);
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // getCache right after sees the new value.
        editor.apply();
    }

    public static String getCache(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("app_cache", Context.MODE_PRIVATE);
        return preferences.getString(key, null);
    }
}
