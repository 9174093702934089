// Stand-in for Facebook Audience Network (com.facebook.ads): not the real SDK. Why an ad failed.
package com.facebook.ads;

public class AdError {

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
