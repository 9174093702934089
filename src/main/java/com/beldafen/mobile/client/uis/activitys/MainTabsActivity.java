/*
 * Hosts the main screen: a FragmentTabHost with home, catalog, download and recommend tabs. Each
 * tab indicator is a custom view whose red dot can be shown or hidden by tab id. A static
 * reference to the live instance lets other code reach the action bar and the red dots. Network,
 * locale and app-state receivers live from onCreate until onDestroy or exit. A download receiver
 * and a preference listener are active only between onResume and onPause. Pressing back twice
 * pauses all downloads and kills the process.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.daldato.common.toolbox.sample.CustomToolTabActivity;
import com.dugame.mobile.app.R;
import com.facebook.AppEventsLogger;
import com.beldafen.mobile.client.receiver.NetStateReceiver;
import com.beldafen.mobile.client.receiver.StateReceiver;
import com.beldafen.mobile.client.uis.BaseActivity;
import com.beldafen.mobile.client.uis.widgets.MainActionBar;
import com.beldafen.mobile.client.uis.widgets.MainTabImageView;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.Analytics;
import unnamed.CatalogFragment;
import unnamed.DownloadFragment;
import unnamed.DownloadManager;
import unnamed.EmptyFragment;
import unnamed.HomeFragment;
import unnamed.UiUtils;
import unnamed.UpdateChecker;

public class MainTabsActivity extends BaseActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is alive.
     */
    private static MainTabsActivity instance;

    public static void start(Context context) {
        Intent intent = new Intent(context, MainTabsActivity.class);
        context.startActivity(intent);
    }

    public static MainTabsActivity getInstance() {
        return instance;
    }

    private MainActionBar actionBar;

    private FragmentTabHost tabHost;

    private LinearLayout homeTab;

    private LinearLayout catalogTab;

    private LinearLayout historyTab;

    private LinearLayout downloadTab;

    private LinearLayout recommendTab;

    /**
     * Set by the first back press and cleared by a Timer thread two seconds later.
     */
    private boolean exitPending;

    private NetStateReceiver netStateReceiver;
    private StateReceiver stateReceiver;

    /**
     * The tab ids are read from string resources in onCreate, then compared with equals in
     * getTabView and in the tab change listener.
     */
    String homeTabId;

    String catalogTabId;

    String historyTabId;

    String downloadTabId;

    String recommendTabId;

    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main_tabs);
        findViews();
        registerStateReceivers();
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        homeTabId = getString(R.string.tab_id_home);
        catalogTabId = getString(R.string.tab_id_catalog);
        historyTabId = getString(R.string.tab_id_history);
        downloadTabId = getString(R.string.tab_id_download);
        recommendTabId = getString(R.string.tab_id_obderen);
        setupTabs();
        // Must be set here because onResume, which runs after onCreate, registers the listener on
        // it.
        preferences = getSharedPreferences("configure", Context.MODE_PRIVATE);
        checkUpdate();
        Analytics.getInstance().logAccess(this, "main");
    }

    private void setupTabs() {
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        homeTab = (LinearLayout) createTabIndicator(homeTabId, R.string.tab_home);
        catalogTab = (LinearLayout) createTabIndicator(catalogTabId, R.string.tab_catalog);
        downloadTab = (LinearLayout) createTabIndicator(downloadTabId, R.string.tab_download);
        recommendTab = (LinearLayout) createTabIndicator(recommendTabId, R.string.tab_recommend);

        // The order of the calls is the on-screen tab order. The host creates each fragment from
        // its class, with null arguments.
        tabHost.addTab(tabHost.newTabSpec(homeTabId).setIndicator(homeTab), HomeFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec(catalogTabId).setIndicator(catalogTab), CatalogFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec(downloadTabId).setIndicator(downloadTab), DownloadFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec(recommendTabId).setIndicator(recommendTab), EmptyFragment.class, null);

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Switching to any tab but downloads hides the action bar's right text, so only
                // the download tab keeps it.
                if (!tabId.equals(downloadTabId)) {
                    actionBar.hideRightText();
                }
                if (tabId.equals(recommendTabId)) {
                }
                Analytics.getInstance().logClick(MainTabsActivity.this, "main", "main_tabs", tabId, null, null);
            }
        });
        // The recommend tab's indicator uses this activity as its click listener, so taps reach
        // onClick, which opens the offers screen.
        getTabView(recommendTabId).setOnClickListener(this);
    }

    /**
     * Inflates the shared tab layout, gives its image view the tab id, sets the common selector
     * drawable, and sets the title text.
     */
    private View createTabIndicator(String tabId, int title) {
        View view = UiUtils.inflateView(this, R.layout.main_tab_view, null);

        MainTabImageView iv = (MainTabImageView) view.findViewById(R.id.image);
        iv.setTabId(tabId);
        iv.setImageResource(R.drawable.home_tab_image_selector);

        TextView tv = (TextView) view.findViewById(R.id.text);
        tv.setText(title);
        return view;
    }

    /**
     * An unknown id returns null. showRedPoint and hideRedPoint therefore need an id whose tab
     * view exists.
     */
    public LinearLayout getTabView(String tabId) {
        LinearLayout ll = null;
        if (tabId.equals(homeTabId)) {
            ll = homeTab;
        } else if (tabId.equals(catalogTabId)) {
            ll = catalogTab;
        } else if (tabId.equals(historyTabId)) {
            ll = historyTab;
        } else if (tabId.equals(downloadTabId)) {
            ll = downloadTab;
        } else if (tabId.equals(recommendTabId)) {
            ll = recommendTab;
        }
        return ll;
    }

    public void showRedPoint(String tabId) {
        getTabView(tabId).findViewById(R.id.red_point).setVisibility(View.VISIBLE);
    }

    public void hideRedPoint(String tabId) {
        getTabView(tabId).findViewById(R.id.red_point).setVisibility(View.GONE);
    }

    /**
     * On a download start or finish broadcast, shows the download tab's dot if any task exists. It
     * only ever shows the dot; it never hides it.
     */
    private BroadcastReceiver redPointReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadManager.getInstance().hasTasks()) {
                showRedPoint(downloadTabId);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on resume because broadcasts sent while the activity was paused are not
        // received.
        if (DownloadManager.getInstance().hasTasks()) {
            showRedPoint(downloadTabId);
        }
        registerRedPointReceiver();
        // Facebook app-event tracking is switched on here and off in onPause.
        AppEventsLogger.activateApp(this);
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterRedPointReceiver();
        AppEventsLogger.deactivateApp(this);
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    private void findViews() {
        actionBar = (MainActionBar) findViewById(R.id.title);
    }

    public MainActionBar getMainActionBar() {
        return actionBar;
    }

    private void registerRedPointReceiver() {
        if (this != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("BROADCAST_FINISH");
            filter.addAction("BROADCAST_START");
            registerReceiver(redPointReceiver, filter);
        }
    }

    private void unregisterRedPointReceiver() {
        if (this != null) {
            unregisterReceiver(redPointReceiver);
        }
    }

    /**
     * A failure is printed and ignored. If the first registration throws, stateReceiver is not
     * created or registered.
     */
    private void registerStateReceivers() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);
            netStateReceiver = new NetStateReceiver();
            registerReceiver(netStateReceiver, filter);

            IntentFilter stateFilter = new IntentFilter();
            stateFilter.addAction("com.beldafen.mobile.client.historychange");
            stateFilter.addAction("com.beldafen.mobile.client.downloadchange");
            stateReceiver = new StateReceiver();
            registerReceiver(stateReceiver, stateFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This can run twice: on the back-exit path and again in onDestroy. unregisterReceiver throws
     * for a receiver that is no longer registered, and the catch absorbs that.
     */
    private void unregisterStateReceivers() {
        try {
            unregisterReceiver(netStateReceiver);
            unregisterReceiver(stateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkUpdate() {
        // Runs on every onCreate with the startup flag set.
        new UpdateChecker(this).checkStartUp(true);
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
        unregisterStateReceivers();
    }

    // Back must be pressed twice within two seconds to exit.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!exitPending) {
                exitPending = true;
                // Each first press creates a new Timer. For example, a first press at time t
                // followed by a second before t plus 2000 ms exits; a press after that time shows
                // the toast again.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
                Toast.makeText(this, R.string.exit_toast, Toast.LENGTH_SHORT).show();
            } else {
                // The process is killed right after finish, so onDestroy's cleanup may never run.
                // That is why the receivers are unregistered and the downloads paused here first.
                unregisterStateReceivers();
                DownloadManager.getInstance().pauseAll();
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        CustomToolTabActivity.launchOffers(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only "ShowDotTime" is handled. Its long value, or 0 if it is absent, is passed to the
        // action bar.
        if (key.equals("ShowDotTime")) {
            long showTime = sharedPreferences.getLong("ShowDotTime", 0);
            actionBar.setShakeDotShow(showTime);
        }
    }
}
