/*
 * Splash screen that starts tracking, the DownloadSoService and a PreloadTask in onCreate. The
 * task works out whether this is a first launch, starts push polling, logs the launch and
 * schedules a message for 3 seconds later. The handler then opens GuideActivity on a first launch
 * or MainTabsActivity otherwise, and finishes the splash.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.appsflyer.AppsFlyerLib;
import com.dugame.mobile.app.R;
import com.facebook.AppEventsLogger;
import com.beldafen.mobile.client.push.BeldaFenPushService;
import com.beldafen.mobile.client.service.DownloadSoService;
import com.beldafen.mobile.client.uis.BaseActivity;

import unnamed.Analytics;
import unnamed.ConfigPrefs;
import unnamed.DialogLoadTask;
import unnamed.SoDownloadManager;

/**
 * 启动界面
 */
public class WelcomeActivity extends BaseActivity {

    /**
     * Handles whatever message arrives, which here is only the what=1 message from PreloadTask. It
     * runs on the Looper of the thread that built the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFirstLaunch) {
                GuideActivity.start(WelcomeActivity.this);
                finish();
            } else {
                MainTabsActivity.start(WelcomeActivity.this);
                finish();
            }
        }
    };

    private boolean isFirstLaunch;

    class PreloadTask extends DialogLoadTask<Void> {

        public PreloadTask(Context context) {
            super(context);
        }

        @Override
        public Void doInBackground() {
            // Set before the delayed message is sent, so the handler reads the final value.
            isFirstLaunch = ConfigPrefs.getInstance().updateGuideVersionIfNeeded();
            BeldaFenPushService.startPolling(WelcomeActivity.this);
            // The splash lasts about 3 seconds from when the task reaches this line.
            handler.sendEmptyMessageDelayed(1, 3000);
            Analytics.getInstance().logLaunch(context);
            return null;
        }

        @Override
        public void onResult(Void result) {

        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        //Facebook 激活
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //Facebook 统计
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        //初始化AppsFlyer
        AppsFlyerLib.sendTracking(getApplicationContext());
        //初始化SO管理类
        SoDownloadManager.getInstance();
        startService(new Intent(this, DownloadSoService.class));
        new PreloadTask(this).execute();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After finishing, the whole process is killed, which stops everything running in it,
        // including any pending handler message.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
