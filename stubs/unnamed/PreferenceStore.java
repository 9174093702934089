// Stand-in for the Digits/Fabric SDK's preference store: not the real SDK. edit() gives an
// editor, save(editor) saves it.
package unnamed;

import android.content.SharedPreferences;

public interface PreferenceStore {

    SharedPreferences.Editor edit();

    void save(SharedPreferences.Editor editor);
}
