/*
 * Checks that a Bundle holds every given key: a null bundle or key array gives false, and zero
 * keys give true.
 */
package unnamed;

import android.os.Bundle;

public class BundleUtils {
    public static boolean containsAllKeys(Bundle bundle, String... keys) {
        if (bundle == null || keys == null) {
            return false;
        }
        for (String key : keys) {
            if (!bundle.containsKey(key)) {
                return false;
            }
        }
        return true;
    }
}
