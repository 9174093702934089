// Stand-in for the Twitter sign-in SDK's activity-result hand-off: not the real SDK. The
// stand-in's sign-in opens no screen, so no result is waited for.
package unnamed;

import android.content.Intent;

public class ResultDispatcher {

    public void dispatch(int requestCode, int resultCode, Intent data) {
    }
}
