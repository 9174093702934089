// Stand-in for the Baidu feedback SDK's start-up (scrambled g): not the real SDK. d(context) starts
// the SDK's reporting, which reaches no server here.
package com.baidu.batsdk.sender;

import android.content.Context;

public class g {

    public static void d(Context context) {
    }
}
