/*
 * Hosts the history screen. It inflates a shared layout that has a back action bar and a body
 * container, sets the bar's title, and places a new HistoryFragment into the body in one
 * transaction during onCreate.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dugame.mobile.app.R;
import com.beldafen.mobile.client.uis.BaseActivity;
import com.beldafen.mobile.client.uis.widgets.BackActionBar;

import unnamed.HistoryFragment;

public class HistoryActivity extends BaseActivity {

    private BackActionBar actionBar;

    public static void start(Context context) {
        Intent intent = new Intent(context, HistoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special);
        initContent();
    }

    private void initContent() {
        actionBar = (BackActionBar)findViewById(R.id.title);
        actionBar.setTitle(R.string.history_title);
        // replace is used rather than add. After a recreation, any fragment the manager restored
        // into R.id.body is swapped for the new one instead of being stacked under it.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        HistoryFragment historyFragment = new HistoryFragment();
        transaction.replace(R.id.body, historyFragment);
        transaction.commit();
    }
}
