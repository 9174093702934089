/*
 * Looks up a string resource through the application instance, so callers need no Context.
 */
package unnamed;

import com.beldafen.mobile.client.FunApplication;

public class StringResources {

    public static String getString(int resId) {
        return FunApplication.getInstance().getString(resId);
    }

}
