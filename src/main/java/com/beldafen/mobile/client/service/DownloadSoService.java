/*
 * Runs a library download that advances only on Wi-Fi. onCreate takes the shared SoDownloadManager
 * and registers two receivers: a connectivity one that starts the install on Wi-Fi and pauses it
 * otherwise, and a DownloadSoReceiver for the finish broadcast, which copies the library and stops
 * this service. Each start command either announces completion if the library is already installed
 * or starts the install. onDestroy pauses the download and unregisters both receivers.
 */
package com.beldafen.mobile.client.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.beldafen.mobile.client.receiver.DownloadSoReceiver;

import unnamed.NetworkUtils;
import unnamed.SoDownloadManager;

public class DownloadSoService extends Service {
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (NetworkUtils.isWifi()) {

                    // Connectivity broadcasts can arrive repeatedly, and each one seen on Wi-Fi
                    // calls startInstall again.
                    soDownloader.startInstall();
                } else {

                    soDownloader.pauseInstall();
                }
            }
        }
    };
    private DownloadSoReceiver soFinishReceiver;
    private SoDownloadManager soDownloader;
    @Override
    public IBinder onBind(Intent arg0) {
        // The service is only started, never bound, so no binder is offered.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        soDownloader.pauseInstall();
        // Both receivers registered in onCreate are released here; unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(soFinishReceiver);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        soDownloader = SoDownloadManager.getInstance();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);

        IntentFilter finishFilter = new IntentFilter();
        finishFilter.addAction("DOWNLOAD_SO_FINISH");
        soFinishReceiver = new DownloadSoReceiver();
        registerReceiver(soFinishReceiver, finishFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (soDownloader.isInstalled()) {
            // When the library is already present, completion is announced instead of downloading
            // again.
            soDownloader.notifySoFinished();
        } else {
            soDownloader.startInstall();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
