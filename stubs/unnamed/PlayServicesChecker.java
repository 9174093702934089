// Stand-in for Google Play services: the availability check the ad SDK wraps. Play services are
// not part of this build; the answer comes from the device: 0 (available) when the Play services
// package is installed, else 1 (service missing), and the SDK then sends no advertising id.
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

public class PlayServicesChecker {

    public static int checkAvailability(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }
}
