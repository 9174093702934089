// Stand-in for the Baidu feedback SDK's send callback: not the real SDK. a() sent, b() failed.
package com.baidu.batsdk.sender;

public interface HttpCallBack {

    void a();

    void b();
}
