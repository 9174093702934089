// Stand-in for the Digits phone sign-in SDK's client: not the real SDK. There is no Digits
// server here to check the code: the number it is given is signed in.
package com.digits.sdk.android;

import unnamed.DigitsCallback;
import unnamed.DigitsResult;
import unnamed.VerifyCodeResponse;

public class DigitsClient {

    public void verifyCode(String code, String phoneNumber, DigitsCallback<VerifyCodeResponse> callback) {
        callback.success(new DigitsResult<VerifyCodeResponse>(new VerifyCodeResponse(phoneNumber)));
    }
}
