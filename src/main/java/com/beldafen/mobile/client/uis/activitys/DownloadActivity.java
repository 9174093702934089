package com.beldafen.mobile.client.uis.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dugame.mobile.app.R;
import com.beldafen.mobile.client.uis.BaseActivity;
import com.beldafen.mobile.client.uis.widgets.BackActionBar;

import unnamed.DownloadFragment;
import unnamed.k;

public class DownloadActivity extends BaseActivity {
    private BackActionBar actionBar;

    public static void start(Context context) {
        Intent intent = new Intent(context, DownloadActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        setupViews();
    }

    private void setupViews() {
        actionBar = (BackActionBar) findViewById(R.id.title);
        actionBar.setTitle(R.string.download_title);
        actionBar.setRightText(R.string.download_edit);

        k fragty = f().a();
        DownloadFragment fragment = new DownloadFragment();
        fragty.b(R.id.body, fragment);
        fragty.a();
    }
}
