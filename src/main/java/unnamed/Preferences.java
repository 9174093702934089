/*
 * Process-wide singleton holding in-memory settings in a string-keyed map, plus a few flags, and
 * resolving the install referrer.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Preferences {

	private static Preferences instance;
	private boolean debugEnabled;
	private boolean initialized;
	private Map<String, Object> values;
	private boolean firstLaunch;

	private String referrer;

	static {
		instance = new Preferences();
	}

	private Preferences() {
		this.values = new HashMap<String, Object>();
	}

	public static Preferences getInstance() {
		return instance;
	}

	public void put(String key, String value) {
		values.put(key, value);
	}

	public String[] getStringArray(String key) {
		return (String[]) values.get(key);
	}

	public String getString(String key) {
		return (String) values.get(key);
	}

	/**
	 * Booleans are kept as the strings "true" or "false"; getBoolean() parses them back and
	 * returns the default when the key is absent.
	 */
	public void putBoolean(String key, boolean value) {
		values.put(key, Boolean.toString(value));
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		String strVal = getString(key);
		// Boolean.valueOf gives true only for "true", ignoring case, so any other stored text
		// reads as false.
		return strVal != null ? Boolean.valueOf(strVal) : defaultValue;
	}

	public void enableDebug(){
		debugEnabled = true;
	}
	
	public boolean isDebugEnabled(){
		return debugEnabled;
	}	
	
	public void markInitialized(){
		initialized = true;
	}

	public void setReferrer(String referrer) {
		this.referrer = referrer;
	}
	
	public String getReferrer(Context context) {
		String referrerParam = null;
		// A referrer set through setReferrer() wins. Otherwise the saved "referrer" entry of a
		// private shared-preferences file is used, or null if it has none.
		if (this.referrer != null) {
			referrerParam = this.referrer;
		}
		else {
			referrerParam = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE).getString("referrer", null);
		}
		return referrerParam;
	}

	public boolean isFirstLaunch() {
		return firstLaunch;
	}
	
}
