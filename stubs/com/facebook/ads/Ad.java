// Stand-in for Facebook Audience Network (com.facebook.ads): not the real SDK. An ad.
package com.facebook.ads;

public interface Ad {
}
