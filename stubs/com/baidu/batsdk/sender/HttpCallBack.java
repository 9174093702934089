// Stand-in for the Baidu feedback SDK's send callback: not the real SDK. onSuccess() sent,
// onFailure() failed.
package com.baidu.batsdk.sender;

public interface HttpCallBack {

    void onSuccess();

    void onFailure();
}
