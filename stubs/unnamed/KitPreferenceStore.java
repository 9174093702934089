// Stand-in for the Digits/Fabric SDK's preference store: not the real SDK. It
// keeps the preferences of a kit in that kit's own shared preferences file.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class KitPreferenceStore implements PreferenceStore {

    private final SharedPreferences prefs;

    public KitPreferenceStore(Context kitContext) {
        prefs = kitContext.getSharedPreferences("digits", Context.MODE_PRIVATE);
    }

    @Override
    public SharedPreferences.Editor edit() {
        return prefs.edit();
    }

    @Override
    public void save(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
