package com.beldafen.mobile.client.uis;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import unnamed.ActivityHelper;
import unnamed.ImageLoader4;

public class BaseActivity extends FragmentActivity {
    public ActivityHelper helper;
    private boolean destroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new ActivityHelper();
        ImageLoader4.init(this, null);
        destroyed = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        ImageLoader4.getInstance().pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    public boolean isActivityDestroyed() {
        return destroyed;
    }

}
