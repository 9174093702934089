/*
 * Hosts one ToolTopicFragment and gives it this activity's intent extras as its arguments.
 * createClickHandler supplies a ToolClickHandler whose toasts run on the UI thread, and onDestroy
 * calls PackageUtils.release for this activity.
 */
package com.daldato.common.toolbox.v2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import unnamed.AppResources;
import unnamed.PackageUtils;
import unnamed.ToolClickHandler;
import unnamed.ToolTopicFragment;

public class ToolTopicActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);

        setContentView(getLayoutResId());

        Intent intent = getIntent();
        ToolTopicFragment fragment = new ToolTopicFragment();
        fragment.setArguments(intent.getExtras());

        // replace swaps out whatever is in the container, so the activity only ever holds the
        // newly created fragment there.
        getSupportFragmentManager().beginTransaction()
                .replace(AppResources.IdRes.container, fragment)
                .commit();
    }

    protected int getLayoutResId() {
        return AppResources.LayoutRes.v2_fragment_container;
    }

    /**
     * Returns a new handler on each call. Its showToast is routed to this activity's showToast
     * through runOnUiThread.
     */
    public ToolClickHandler createClickHandler() {
        return new ToolClickHandler(this) {
            @Override
            protected void showToast(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToolTopicActivity.this.showToast(msg);
                    }
                });
            }
        };
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PackageUtils.release(this);
    }
}
