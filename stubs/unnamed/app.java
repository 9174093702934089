// Stand-in for the Digits SDK's screen helpers (scrambled app): not the real SDK. a(context, view)
// hides the keyboard; a(activity, code) ends the screen with that result code.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class app {

    public static void a(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void a(Activity activity, int resultCode) {
        activity.setResult(resultCode);
        activity.finish();
    }
}
