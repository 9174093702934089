// Stand-in for the Baidu feedback SDK's collector (scrambled l): not the real SDK. c() and a()
// give what it collected about the device and the app; the stand-in collects nothing.
package com.baidu.batsdk.collector;

public class l {

    public static String c() {
        return "";
    }

    public static String a() {
        return "";
    }
}
