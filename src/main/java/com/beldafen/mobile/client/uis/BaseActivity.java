/*
 * Base for the app's activities. It creates a Gson instance and initialises the shared ImageLoader
 * with the default configuration the first time any activity starts. Image loading is paused while
 * the activity is paused and resumed on resume. It also records whether onDestroy has run, so
 * asynchronous callbacks can check before touching views.
 */
package com.beldafen.mobile.client.uis;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BaseActivity extends FragmentActivity {
    public Gson gson;
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        // init runs once per process, and later activities reuse the same global configuration.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        destroyed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ImageLoader.getInstance().resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ImageLoader.getInstance().pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    public boolean isActivityDestroyed() {
        return destroyed;
    }

}
