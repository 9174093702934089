package unnamed;

import android.net.ConnectivityManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Toggles mobile data through the hidden ConnectivityManager methods.
 */
public class MobileDataToggle {

	private static Method getMobileDataEnabledMethod;
	private static Method setMobileDataEnabledMethod;

	/**
	 * Load the methods when this class is first used
	 */
	static {
		// Looked up once by reflection. When these hidden methods are absent, both stay null and
		// the toggle reports unsupported.
		try {
			Class<?>[] parameters = new Class<?>[] { boolean.class };
			getMobileDataEnabledMethod = ConnectivityManager.class.getMethod("getMobileDataEnabled");
			setMobileDataEnabledMethod = ConnectivityManager.class.getMethod("setMobileDataEnabled", parameters);
		} catch (NoSuchMethodException e) {
			// Methods not found
			getMobileDataEnabledMethod = null;
			setMobileDataEnabledMethod = null;
		}

	}

	/**
	 * Whether the mobile data can be toggled
	 */
	public static boolean isSupported() {

		// Only the setter is checked; the getter plays no part here.
		return setMobileDataEnabledMethod != null;
	}

	/**
	 * Turn the mobile data on or off; returns false if that failed
	 */
	public static boolean setMobileData(ConnectivityManager conman, boolean turnOn) {

		boolean ok = true;

		// Run it
		if (setMobileDataEnabledMethod != null) {

			try {
				// Returns true as long as the call returns. An exception thrown inside the target
				// arrives wrapped in InvocationTargetException and yields false.
				setMobileDataEnabledMethod.invoke(conman, turnOn);
			} catch (IllegalAccessException e) {
				ok = false;
			} catch (InvocationTargetException e) {
				ok = false;
			}

		} else {
			ok = false;
		}
		return ok;
	}
}
