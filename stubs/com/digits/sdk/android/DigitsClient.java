// Stand-in for the Digits phone sign-in SDK's client: not the real SDK. There is no Digits
// server here to check the code: the number it is given is signed in.
package com.digits.sdk.android;

import unnamed.aln;
import unnamed.alr;
import unnamed.amy;

public class DigitsClient {

    public void a(String code, String phoneNumber, aln<amy> callback) {
        callback.a(new alr<amy>(new amy(phoneNumber)));
    }
}
