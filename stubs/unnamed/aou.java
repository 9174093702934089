// Stand-in for the Fabric SDK's kit registry (scrambled aou): not the real SDK. a(kit) gives the
// context of a started kit; nothing in this app starts one, so there is none to give.
package unnamed;

import android.content.Context;

public class aou {

    public static Context a(Class<?> kit) {
        throw new IllegalStateException("No kit started: " + kit.getName());
    }
}
