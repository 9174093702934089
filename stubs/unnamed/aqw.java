// Stand-in for the Digits/Fabric SDK's preference store (scrambled aqw): not the real SDK. It
// keeps the preferences of a kit in that kit's own shared preferences file.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class aqw implements aqv {

    private final SharedPreferences prefs;

    public aqw(Context kitContext) {
        prefs = kitContext.getSharedPreferences("digits", Context.MODE_PRIVATE);
    }

    @Override
    public SharedPreferences.Editor b() {
        return prefs.edit();
    }

    @Override
    public void a(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
