/*
 * Pauses or resumes every DownloadManager task when connectivity changes, and on a locale change
 * pauses everything and kills the app's own process. On a connectivity change, no active network
 * pauses all and Wi-Fi resumes. Any other network resumes only when the download-remind setting is
 * enabled and pauses otherwise.
 */
package com.beldafen.mobile.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import unnamed.ConfigPrefs;
import unnamed.DownloadManager;
import unnamed.NetworkUtils;

public class NetStateReceiver extends BroadcastReceiver {
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        String action = intent.getAction();
        if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            DownloadManager.getInstance().pauseAll();
            // Downloads are paused before the process is killed, and nothing after this line runs.
            android.os.Process.killProcess(android.os.Process.myPid());
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            NetworkInfo info = NetworkUtils.getActiveNetworkInfo();
            if (info != null) {
                boolean isWan = !NetworkUtils.isWifi();

                if (isWan) {
                    ConfigPrefs configPrefs = ConfigPrefs.getInstance();
                    if (configPrefs.isDownloadRemindEnabled()) {
                        DownloadManager.getInstance().resumeTasks();
                    } else {
                        DownloadManager.getInstance().pauseAll();
                    }
                } else {
                    DownloadManager.getInstance().resumeTasks();
                }
            } else {
                DownloadManager.getInstance().pauseAll();
            }
        }

    }
}
