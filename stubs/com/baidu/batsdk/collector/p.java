// Stand-in for the Baidu feedback SDK's report store (scrambled p): not the real SDK. a(report)
// keeps a report for sending; the stand-in keeps none.
package com.baidu.batsdk.collector;

public class p {

    public static void a(String report) {
    }
}
