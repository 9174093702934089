// Stand-in for the Fabric SDK's kit registry: not the real SDK. getKitContext(kit) gives the
// context of a started kit; nothing in this app starts one, so there is none to give.
package unnamed;

import android.content.Context;

public class KitRegistry {

    public static Context getKitContext(Class<?> kit) {
        throw new IllegalStateException("No kit started: " + kit.getName());
    }
}
