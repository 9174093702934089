// Stand-in for the Digits/Fabric SDK's preference store (scrambled aqv): not the real SDK. b()
// gives an editor, a(editor) saves it.
package unnamed;

import android.content.SharedPreferences;

public interface aqv {

    SharedPreferences.Editor b();

    void a(SharedPreferences.Editor editor);
}
