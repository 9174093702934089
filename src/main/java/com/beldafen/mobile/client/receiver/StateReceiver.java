/*
 * Relays in-app change notifications. The two static senders broadcast a history-change or
 * download-change action. The receiver reacts by refreshing the H5 game cache and stamping its
 * history time, or by stamping the download update time.
 */
package com.beldafen.mobile.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.DownloadManager;
import unnamed.H5GameCache;

public class StateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.beldafen.mobile.client.historychange".equals(intent.getAction())) {
            H5GameCache.refreshGames(context);
            H5GameCache.getInstance().setHistoryUpdateTime(System.currentTimeMillis());
        } else {
            DownloadManager.getInstance().setDownloadUpdateTime(System.currentTimeMillis());
        }
    }

    public static void sendHistoryChange(Context context) {
        Intent intent = new Intent("com.beldafen.mobile.client.historychange");
        context.sendBroadcast(intent);
    }

    public static void sendDownloadChange(Context context) {
        Intent intent = new Intent("com.beldafen.mobile.client.downloadchange");
        context.sendBroadcast(intent);
    }
}
