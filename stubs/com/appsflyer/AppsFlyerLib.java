// Stand-in for the AppsFlyer attribution SDK: not the real SDK. The app sends its tracking on
// launch and on launches from a shortcut or a push; attribution reaches no service here, so it
// records nothing.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {

    public static void sendTracking(Context context) {
    }
}
