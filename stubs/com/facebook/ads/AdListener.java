// Stand-in for Facebook Audience Network (com.facebook.ads): not the real SDK. Told how an ad load
// ended and of clicks.
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
