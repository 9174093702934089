// Stand-in for the Digits SDK's constants: not the real SDK. LINK_URI is the page a
// sign-in screen links to; the stand-in links to none.
package unnamed;

import android.net.Uri;

public class DigitsConstants {

    public static final Uri LINK_URI = Uri.EMPTY;
}
