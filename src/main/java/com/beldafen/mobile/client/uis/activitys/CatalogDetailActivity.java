/*
 * Hosts a game list fragment for one category. start() packs type, category id and title into the
 * intent, and onCreate reads them back. It then places an H5GameListFragment built from type and
 * id into R.id.body and titles the bar with the passed title or a default category title. A new
 * intent delivered to an existing instance finishes it and relaunches with that intent. Back
 * simply finishes.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.support.v4.app.FragmentTransaction;

import com.dugame.mobile.app.R;
import com.beldafen.mobile.client.uis.BaseActivity;
import com.beldafen.mobile.client.uis.widgets.BackActionBar;

import unnamed.H5GameListFragment;

public class CatalogDetailActivity extends BaseActivity {
    private BackActionBar actionBar;
    private int type;
    private String categoryId;
    private String title;

    public static void start(Context context, int type, String id, String title) {
        Intent intent = new Intent(context, CatalogDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Extras are read only in onCreate, so finishing and restarting with the new intent is
        // what makes a new category show.
        finish();
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special);
        readExtras();
        setupFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void readExtras() {
        // Type defaults to 0 when absent, while id and title can be null.
        type = getIntent().getIntExtra("type", 0);
        categoryId = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");
    }

    private void setupFragment() {
        actionBar = (BackActionBar) findViewById(R.id.title);
        // A missing title falls back to the generic category title string.
        if (title == null) {
            actionBar.setTitle(getString(R.string.category_title));
        } else {
            actionBar.setTitle(title);
        }

        FragmentTransaction fragty = getSupportFragmentManager().beginTransaction();
        H5GameListFragment fragment = H5GameListFragment.newInstance(type, categoryId);
        fragment.setFragmentSelected(true);
        fragty.replace(R.id.body, fragment);
        fragty.commit();
    }

}
