// Stand-in for the Baidu feedback SDK (scrambled a_2): not the real SDK. c() gives the app key the
// SDK was set up with; nothing sets one up here.
package com.baidu.batsdk;

public class a_2 {

    public static String c() {
        return "";
    }
}
