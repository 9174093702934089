package com.beldafen.mobile.client;

import android.app.Application;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppCache;
import unnamed.AppConfig;
import unnamed.AppInfo2;
import unnamed.ConfigPrefs;
import unnamed.FunApi;
import unnamed.RequestQueue;
import unnamed.AppStartupTask;
import unnamed.StringRequest;
import unnamed.ToolboxInitializer;
import unnamed.Tracker;

/**
 * The game app's Application. Its start sets the common request parameters, starts the shared
 * request queue, runs AppStartupTask, fetches the Facebook ad channels and the shake dot time, and
 * initialises the toolbox.
 */
public class FunApplication extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    private static FunApplication instance;

    /**
     * The one request queue of the app.
     */
    public static RequestQueue requestQueue;

    private final Map<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    /**
     * Set once the user agrees to play on mobile data; the prompt is then not shown again until the
     * process ends.
     */
    private boolean mobileDataAllowed;

    public static FunApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        FunApi.setCommonParams(AppInfo2.Info.channelCode, AppInfo2.Info.appVersion, AppInfo2.Info.deviceId,
                AppInfo2.Info.screenResolution, AppInfo2.Info.imei, AppInfo2.Info.language);

        requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        requestQueue.start();

        new AppStartupTask(this).execute();
        fetchFbAdChannels();
        fetchShakeDot();
        ToolboxInitializer.initialize(this, AppConfig.isDebug());
    }

    public synchronized Tracker getTracker(TrackerName trackerName) {
        Tracker tracker = trackers.get(trackerName);
        if (tracker == null) {
            tracker = new Tracker();
            trackers.put(trackerName, tracker);
        }
        return tracker;
    }

    public boolean isMobileDataPromptEnabled() {
        return !mobileDataAllowed;
    }

    public void allowMobileData() {
        mobileDataAllowed = true;
    }

    /**
     * Keeps the channel to placement id map in the cache that PlayActivity reads.
     */
    private void fetchFbAdChannels() {
        StringRequest request = FunApi.fetchFbAdChannels();
        request.setResponseListener(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppCache.putCache(FunApplication.this, "key_cache_fbads_id_channel", response);
            }
        });
        requestQueue.add(request);
    }

    /**
     * Stores the time from which the shake button shows its dot (ms); the main tabs listen for it.
     */
    private void fetchShakeDot() {
        StringRequest request = FunApi.fetchShakeDot();
        request.setResponseListener(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    ConfigPrefs.getInstance().setShowDotTime(Long.parseLong(response.trim()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        requestQueue.add(request);
    }
}
