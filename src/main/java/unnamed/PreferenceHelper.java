/*
 * Base for preference stores, giving subclasses typed get and put pairs over either the default
 * SharedPreferences or a named private file. Every put uses commit, which writes to disk
 * synchronously and blocks the caller until the write finishes. Every get returns the given
 * default when the key is absent.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {

    /**
     * Each call opens its SharedPreferences through this context; the helper keeps no
     * SharedPreferences object of its own.
     */
    private Context context;

    /**
     * Protected, so instances come only from subclasses or classes in the same package.
     */
    protected PreferenceHelper(Context context) {
        this.context = context;
    }

    protected void putDefaultBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    protected boolean getDefaultBoolean(String key, boolean defaultvalue) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean result = sp.getBoolean(key, defaultvalue);
        return result;
    }

    protected void putBoolean(String preferences, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferences, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Reading a key that was stored with a different type makes SharedPreferences throw
     * ClassCastException.
     */
    protected boolean getBoolean(String preferences, String key, boolean defaultvalue) {
        SharedPreferences sp = context.getSharedPreferences(preferences, Context.MODE_PRIVATE);
        boolean result = sp.getBoolean(key, defaultvalue);
        return result;
    }

    protected int getInt(String preferences, String key, int defaultvalue) {
        SharedPreferences sp = context.getSharedPreferences(preferences, Context.MODE_PRIVATE);
        int result = sp.getInt(key, defaultvalue);
        return result;
    }

    protected void putInt(String preferences, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferences, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    protected String getDefaultString(String key, String defaultvalue) {
        // The null start value is always overwritten: the result is the stored string or
        // defaultvalue.
        String result = null;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        result = sp.getString(key, defaultvalue);
        return result;
    }

    protected void putDefaultString(String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    protected String getString(String preferences, String key, String defaultvalue) {
        SharedPreferences sp = context.getSharedPreferences(preferences, Context.MODE_PRIVATE);
        String result = sp.getString(key, defaultvalue);
        return result;
    }

    /**
     * A null value is allowed; SharedPreferences treats putString with null as removing the key.
     */
    protected void putString(String preferences, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferences, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    protected long getLong(String preferences, String key, long defaultvalue) {
        SharedPreferences sp = context.getSharedPreferences(preferences, Context.MODE_PRIVATE);
        long result = sp.getLong(key, defaultvalue);
        return result;
    }

    protected void putLong(String preferences, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferences, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.commit();
    }

}
