package com.obderen.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

/**
 * The ad SDK as a host app uses it (README, "Ad SDK example"): each screen is an intent to start,
 * and install tracking is the store's referrer broadcast. The servers are the ones that
 * com/obderen/config/ObderenConfig.properties names.
 */
public final class AdSdkExample {

    private AdSdkExample() {
    }

    /** An interstitial of the given size showing markup the app already has. */
    public static Intent banner(Context context, String markup, BannerAdSize size) {
        return new Intent(context, DisplayBannerActivity.class)
                .putExtra("com.obderen.sdk.BANNER_MARKUP_EXTRA", markup)
                .putExtra("com.obderen.sdk.BANNER_INTERSTITIAL_SIZE_EXTRA", (Parcelable) size);
    }

    /** An interstitial whose ad the SDK fetches from the ad server for the size (cached an hour). */
    public static Intent banner(Context context, BannerAdSize size) {
        return banner(context, null, size);
    }

    /** The app wall page at url, as a panel or full screen. */
    public static Intent appWall(Context context, String url, boolean fullscreen) {
        return appWallIntent(context, url, fullscreen).putExtra("com.obderen.sdk.APP_WALL_URL_EXTRA", url);
    }

    /** The app wall from markup the app kept; its links resolve against baseUrl. */
    public static Intent cachedAppWall(Context context, String markup, String baseUrl, boolean fullscreen) {
        return appWallIntent(context, baseUrl, fullscreen).putExtra("com.obderen.sdk.APP_WALL_MARKUP_CACHE_EXTRA", markup);
    }

    private static Intent appWallIntent(Context context, String baseUrl, boolean fullscreen) {
        return new Intent(context, fullscreen ? DisplayFullscreenAppWallActivity.class : DisplayAppWallActivity.class)
                .putExtra("com.obderen.sdk.APP_WALL_BASE_URL_EXTRA", baseUrl);
    }

    /** What the store sends the app after an install: the referrer of the ad's store link. */
    public static void sendInstallReferrer(Context context, String referrer) {
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setClass(context, ObderenReferrerHandler.class).putExtra("referrer", referrer));
    }
}
