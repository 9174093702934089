// Stand-in for Google Play services: the advertising id client the ad SDK wraps. It reaches no
// Play services: the id has the format of an advertising id (a random UUID) and is made once per
// process. The SDK asks for it only when PlayServicesChecker answers 0.
package unnamed;

import android.content.Context;

import java.util.UUID;

public class AdIdClient {

    private static final AdInfo info = new AdInfo(UUID.randomUUID().toString());

    public static AdInfo getAdInfo(Context context) {
        return info;
    }

    public static class AdInfo {
        private final String id;

        AdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
