/*
 * Shows the download list. It sets the action-bar title and an edit label on its right side, then
 * places a new DownloadFragment into R.id.body. start() launches it from any context.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dugame.mobile.app.R;
import com.beldafen.mobile.client.uis.BaseActivity;
import com.beldafen.mobile.client.uis.widgets.BackActionBar;

import unnamed.DownloadFragment;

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

        FragmentTransaction fragty = getSupportFragmentManager().beginTransaction();
        DownloadFragment fragment = new DownloadFragment();
        // replace, rather than add, keeps a single fragment in the body container.
        fragty.replace(R.id.body, fragment);
        fragty.commit();
    }
}
