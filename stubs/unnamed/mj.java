// Stand-in for the Digits SDK's constants (scrambled mj): not the real SDK. a is the page a
// sign-in screen links to; the stand-in links to none.
package unnamed;

import android.net.Uri;

public class mj {

    public static final Uri a = Uri.EMPTY;
}
