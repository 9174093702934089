/*
 * Shows tools from a "project" topic as swipeable tabs, or an empty view with a retry button when
 * loading fails or returns no tabs. onCreate either restores the last project and view flags from
 * the saved bundle or asks TopicLoader to load it. projectCallback then moves between a loading
 * dialog, the tabs and the empty view on the UI thread. A connectivity receiver, registered in
 * onCreate and unregistered in onDestroy, shows a notice bar when neither Wi-Fi nor mobile data is
 * active, and the bar leads to a dialog or to settings for turning one on.
 */
package com.daldato.common.toolbox.v2.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.daldato.common.toolbox.v2.ui.view.PagerSlidingTab;

import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.List;

import unnamed.AppResources;
import unnamed.LicenseConfig;
import unnamed.LoadingDialog;
import unnamed.MobileDataToggle;
import unnamed.Logger;
import unnamed.PackageUtils;
import unnamed.Project;
import unnamed.ResultCallback;
import unnamed.ReportManager;
import unnamed.ReportUploader;
import unnamed.SimpleReportEntry;
import unnamed.TabListFragment;
import unnamed.TabPagerAdapter;
import unnamed.ToolClickHandler;
import unnamed.TopicLoader;

/**
 * Acts as the TabListener for its tab fragments: it records ids they log during the current resume
 * and reports which page is showing.
 */
public class ToolTabActivity extends FragmentActivity implements TabListFragment.TabListener {

    private PagerSlidingTab pagerSlidingTab;
    private ViewPager viewPager;

    /**
     * HTTP status of the last load, stored by projectCallback and saved with the instance state.
     * On restore, only HTTP_OK together with a saved project brings the tabs back.
     */
    int status;
    Project project;
    String tabType;
    String entry;
    int level;

    SimpleReportEntry pageViewEntry;
    private TabPagerAdapter pagerAdapter;
    private LoadingDialog loadingDialog;
    private Context appContext;
    private View networkNoticeBar;

    private View contentView;
    private View emptyView;
    private TextView emptyTips;
    private Dialog networkDialog;
    /**
     * -1 means no tab has been chosen yet. selectInitialTab then picks one from tabType or falls
     * back to 0, and onPageSelected keeps the value current afterwards.
     */
    int lastPosition = -1;
    boolean netBarShown = false;
    boolean blankShown = false;
    boolean firstResume = true;

    /**
     * Ids reported through onTabLogged since the last onResume. isTabActive returns true only for
     * ids not in this set.
     */
    HashSet<String> loggedIds = new HashSet<String>(8);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();

        // The layout must be set, and both view groups looked up, before anything below can call
        // showTabs or showEmptyState.
        setContentView(getLayoutResId());
        initEmptyView();
        initTabViews();
        ReportManager.getInstance().setContext(appContext);

        // read entry, level and tabType from intents
        readIntentExtras();

        // Restoring from the bundle skips the network load. A blank screen, a status other than
        // HTTP_OK or a missing project shows the empty view with the saved status instead.
        if (savedInstanceState != null) {

            netBarShown = savedInstanceState.getBoolean("isNetBarShown");
            blankShown = savedInstanceState.getBoolean("isBlankShown");
            firstResume = savedInstanceState.getBoolean("isFirstResume");
            lastPosition = savedInstanceState.getInt("lastPosition");
            status = savedInstanceState.getInt("status");
            project = (Project) savedInstanceState.getSerializable("project");

            if (!blankShown && status == HttpURLConnection.HTTP_OK && project != null) {
                showTabs();
            } else {
                showEmptyState(status);
            }
        } else {
            // A fresh start loads the project asynchronously, and projectCallback decides what is
            // shown.
            TopicLoader.getInstance(getApplicationContext()).load("project", projectCallback);
        }

        // Paired with unregisterReceiver in onDestroy. This runs on both the restore path and the
        // load path, so the two calls stay balanced.
        registerNetworkReceiver();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();

        // A missing or empty extra becomes "default", and any "#" characters are removed. For
        // example, "home#top" becomes "hometop".
        entry = intent.getStringExtra("entry");
        if (TextUtils.isEmpty(entry)) {
            entry = "default";
        } else {
            entry = entry.replaceAll("#", "");
        }
        level = intent.getIntExtra("level", 1);
        tabType = intent.getStringExtra("tabType");

        LicenseConfig licenseConfig = LicenseConfig.getInstance(getApplicationContext());
        String myLicense = licenseConfig.getLicense("project");
        String myChild = licenseConfig.getChild("project");
        // Built once per creation from the licence and child stored for "project", and uploaded
        // again on every onResume.
        pageViewEntry = new SimpleReportEntry(myLicense, myChild, entry, level);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read in onCreate. Otherwise the restored flags fall back
        // to false and 0, and the project to null.
        outState.putBoolean("isNetBarShown", netBarShown);

        outState.putBoolean("isBlankShown", blankShown);

        outState.putBoolean("isFirstResume", firstResume);

        outState.putInt("lastPosition", lastPosition);

        outState.putInt("status", status);
        outState.putSerializable("project", project);
    }

    private void initEmptyView() {
        emptyView = findViewById(AppResources.IdRes.v2_empty_view);
        emptyTips = (TextView) emptyView.findViewById(AppResources.IdRes.v2_toolbox_emptyview_tips);

        View noAppsRefreshButton = emptyView.findViewById(AppResources.IdRes.v2_empty_refresh);
        // Retries the same load as a fresh start, so a success replaces the empty view with tabs
        // through projectCallback.
        noAppsRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicLoader.getInstance(appContext).load("project", projectCallback);
            }
        });
    }

    private void initTabViews() {
        contentView = findViewById(AppResources.IdRes.tab_content);
        pagerSlidingTab = (PagerSlidingTab) contentView.findViewById(AppResources.IdRes.pager_sliding_tab);
        viewPager = (ViewPager) contentView.findViewById(AppResources.IdRes.tab_view_pager);

        // One listener serves both the bar and its close button. The close button only hides the
        // bar, while a tap on the bar opens the network settings flow.
        View.OnClickListener networkListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (android.R.id.closeButton == v.getId()) {
                    if (networkNoticeBar != null && netBarShown) {
                        networkNoticeBar.setVisibility(View.GONE);
                        netBarShown = false;
                    }
                } else if (v.getId() == AppResources.IdRes.network_notice_bar) {
                    showNetworkSettings();
                }
            }
        };
        networkNoticeBar = contentView.findViewById(AppResources.IdRes.network_notice_bar);
        // Hidden until the connectivity receiver finds no active network.
        networkNoticeBar.setVisibility(View.GONE);
        networkNoticeBar.setOnClickListener(networkListener);

        View closeBtn = networkNoticeBar.findViewById(android.R.id.closeButton);
        closeBtn.setOnClickListener(networkListener);
    }

    protected int getLayoutResId() {
        return AppResources.LayoutRes.v2_tooltab_container;
    }

    protected void showMessage(int msgId) {
        showToast(getString(msgId));
    }

    protected void showToast(String msg) {
        Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        // Clearing the set makes every tab id count as active again after each return to the
        // screen.
        loggedIds.clear();

        // Reports one page view per resume, including the first one.
        ReportUploader.upload(appContext, pageViewEntry);
        firstResume = false;
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(connectivityReceiver);
        PackageUtils.release(this);
    }

    /**
     * Requires a non-null project. It clears blankShown so that a saved state later restores the
     * tabs, not the empty view.
     */
    private void showTabs() {
        blankShown = false;
        emptyView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), project.tabs, entry, level);
        viewPager.setAdapter(pagerAdapter);
        // Sets the pager's current item before the tab strip is attached to the pager.
        selectInitialTab();
        pagerSlidingTab.setViewPager(viewPager, pageChangeListener);
    }

    private void selectInitialTab() {
        // The intent's tabType is used only when no position was restored. For example, with
        // tabType "Games" and tabs typed "apps" and "games", the loop stops at index 1. With no
        // match, or when the project has no tabs, the position falls back to 0.
        if (lastPosition < 0 && !TextUtils.isEmpty(tabType)) {
            for (int i = 0; i < project.tabs.size(); i++) {
                if (tabType.equalsIgnoreCase(project.tabs.get(i).tabType)) {
                    lastPosition = i;
                    break;
                }
            }
        }
        if (lastPosition < 0) {
            lastPosition = 0;
        }
        viewPager.setCurrentItem(lastPosition);
    }

    private void showEmptyState(int status) {
        blankShown = true;
        emptyView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);

        // -3 comes from projectCallback when a successful load has no tabs, and shows the
        // data-empty text. Every other status shows the no-network text.
        if (status == -3) {
            emptyTips.setText(AppResources.StringRes.toolbox_v2_data_empty);
        } else {
            emptyTips.setText(AppResources.StringRes.toolbox_v2_nonetwork_message);
        }
    }

    /**
     * On each connectivity change, a switch status of 0 shows the notice bar. Any other status
     * hides the bar if it is shown and closes the network dialog if it is open.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager connectivityMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                if (connectivityMgr != null) {
                    int netSwitchStatus = getNetSwitchStatus();
                    if (netSwitchStatus == 0) {
                        if (networkNoticeBar != null) {
                            networkNoticeBar.setVisibility(View.VISIBLE);
                            netBarShown = true;
                        }
                    } else {
                        if (networkNoticeBar != null && netBarShown) {
                            networkNoticeBar.setVisibility(View.GONE);
                            netBarShown = false;
                        }
                        if (networkDialog != null && networkDialog.isShowing()) {
                            networkDialog.dismiss();
                        }
                    }
                }
            }
        }

    };

    private void registerNetworkReceiver() {

        IntentFilter connectivityChangeFilter = new IntentFilter();
        connectivityChangeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, connectivityChangeFilter);

    }

    /**
     * Every UI change is posted with runOnUiThread, so the callback works on whatever thread it
     * arrives on.
     */
    ResultCallback<Project> projectCallback = new ResultCallback<Project>() {

        @Override
        public void onComplete() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading(AppResources.StringRes.toolbox_v2_loading);
                }
            });

        }

        @Override
        public void onSuccess(final int status, Project result) {

            // Stored before any UI work so that a later onSaveInstanceState keeps the latest
            // status.
            ToolTabActivity.this.status = status;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    dismissLoading();
                }
            });

            // Three outcomes: HTTP_OK with tabs shows the tabs, and HTTP_OK with a tab-less
            // project shows the data-empty text through -3. Any other status, or a null result,
            // passes that status on. For example, 404 shows the no-network text.
            if (HttpURLConnection.HTTP_OK == status && result != null) {
                project = result;
                if (result.hasTabs()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showTabs();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showEmptyState(-3);
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showEmptyState(status);
                    }
                });
            }
        }

        @Override
        public void onError(final int status, String msg) {

            ToolTabActivity.this.status = status;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    dismissLoading();
                    showEmptyState(status);
                }
            });
        }
    };

    View.OnClickListener networkBarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (android.R.id.closeButton == v.getId()) {
                if (networkNoticeBar != null && netBarShown) {
                    networkNoticeBar.setVisibility(View.GONE);
                    netBarShown = false;
                }
            } else {
                showNetworkSettings();
            }
        }
    };

    /**
     * Only a dialog that is currently showing is dismissed, and any exception thrown by dismiss is
     * caught and dropped.
     */
    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // Do nothing.
            } catch (Exception e) {
            }
        }
    }

    /**
     * The dialog is created once and reused, with only its message updated. Cancelling it finishes
     * the activity.
     */
    protected void showLoading(int resId) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, AppResources.StyleRes.Dialog_Fullscreen);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ToolTabActivity.this.finish();
                }
            });
        }
        loadingDialog.setMessage(resId);
        loadingDialog.show();
    }

    /**
     * With no network active, shows a dialog offering Wi-Fi or mobile data. The dialog is built
     * once and reused. When either network is already active, opens the system Wi-Fi settings
     * instead.
     */
    protected void showNetworkSettings() {
        int netSwitchStatus = getNetSwitchStatus();
        if (netSwitchStatus == 0) {

            if (networkDialog == null) {
                networkDialog = createNetworkDialog();
                networkDialog.setCanceledOnTouchOutside(true);

                // Wifi 打开设置
                View wifiTextView = networkDialog.findViewById(AppResources.IdRes.toolbox_network_dialog_wifi_textview);

                // 数据网络打开设置
                View dataTextView = networkDialog.findViewById(AppResources.IdRes.toolbox_network_dialog_mobile_textview);

                wifiTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        setWifiEnabled(true);
                        networkDialog.dismiss();
                    }
                });

                dataTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setMobileDataEnabled(true);
                        networkDialog.dismiss();
                    }
                });

            }
            networkDialog.show();
        } else {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Subclasses can change the body through inflateNetworkDialogView. That layout must contain
     * the title, Wi-Fi and mobile views that are looked up by id.
     */
    protected Dialog createNetworkDialog() {
        Dialog dialog = new Dialog(this, AppResources.StyleRes.ToolboxCustomDialog);
        dialog.setContentView(inflateNetworkDialogView(appContext));
        TextView networkTitle = (TextView) dialog.findViewById(AppResources.IdRes.title);
        networkTitle.setText(AppResources.StringRes.toolbox_network_set);
        return dialog;
    }

    protected View inflateNetworkDialogView(Context context) {
        return LayoutInflater.from(context).inflate(AppResources.LayoutRes.v2_network_setting_dialog, null);
    }

    /**
     * Switches Wi-Fi off the main thread. The toast appears after the background step whether or
     * not the request took effect.
     */
    private void setWifiEnabled(final boolean enable) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... args) {
                WifiManager mWifiMgr = (WifiManager) getApplicationContext().getSystemService(
                        Context.WIFI_SERVICE);
                if (mWifiMgr != null) {
                    mWifiMgr.setWifiEnabled(enable);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                showMessage(AppResources.StringRes.toolbox_network_wifi_on);
            }
        }.execute();
    }

    /**
     * The toast is shown before the attempt. If MobileDataToggle is unsupported or reports
     * failure, it falls back to the data roaming settings screen.
     */
    private void setMobileDataEnabled(final boolean enable) {
        boolean success = false;
        showMessage(AppResources.StringRes.toolbox_network_mobile_on);
        if (MobileDataToggle.isSupported()) {
            ConnectivityManager cm = (ConnectivityManager)appContext.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            success = MobileDataToggle.setMobileData(cm, enable);
        }
        if (!success) {
            // Try to open DATA SETTINGS
            PackageManager packageManager = appContext.getPackageManager();
            Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            // The activity is started only when the intent resolves, so startActivity is never
            // called without a target.
            if (null != activities && activities.size() > 0) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            }
        }
    }

    /**
     * Gets network Switch Status.
     * @return Integer 0:Neither WIFI nor MobileDate is on.   <br>
     *      1: only MobileDate is on.  <br>
     *      2: only WIFI is on.  <br>
     *      4: both WIFI and MobileDate are on. <br>
     */
    protected int getNetSwitchStatus() {
        boolean isWifiEnabled = isWifiEnabled(getApplicationContext());
        boolean isMobileDataEnabled = isMobileDataEnabled(getApplicationContext());

        // The checks run in order, so both networks on yields 4 before the single cases are
        // tested.
        int netSwitchStatus = 0;
        if (isWifiEnabled && isMobileDataEnabled) {
            netSwitchStatus = 4;
        } else if (isWifiEnabled) {
            netSwitchStatus = 2;
        } else if (isMobileDataEnabled) {
            netSwitchStatus = 1;
        }
        return netSwitchStatus;
    }

    /**
     * A Wi-Fi state of ENABLING already counts as enabled, so the bar can hide while the radio is
     * still starting.
     */
    static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null
                && (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING || wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED);
    }

    /**
     * Uses the current data connection state, not the user's mobile data setting. Only CONNECTED
     * or CONNECTING returns true.
     */
    static boolean isMobileDataEnabled(Context context) {
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        return (telManager != null
                && (telManager.getDataState() == TelephonyManager.DATA_CONNECTED || telManager.getDataState() == TelephonyManager.DATA_CONNECTING));

    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (Logger.isEnabled()) {
                Logger.info("ToolTabActivity", lastPosition + " -> " + position);
            }

            // Moving from page 0 to page 2 deselects fragment 0, selects fragment 2 and sets
            // lastPosition to 2. Fragments the adapter has not created yet are skipped.
            if (lastPosition != position && pagerAdapter != null) {

                TabListFragment fragment = pagerAdapter.getExistingFragment(lastPosition);
                if (fragment != null) {
                    fragment.setSelected(false);
                }
                fragment = pagerAdapter.getExistingFragment(position);
                if (fragment != null) {
                    fragment.setSelected(true);
                }

                lastPosition = position;
            }

        }
    };

    /**
     * Together with isTabActive, this lets each id count as logged at most once per resume,
     * because onResume clears the set.
     */
    @Override
    public void onTabLogged(String id) {
        loggedIds.add(id);
    }

    @Override
    public boolean isTabActive(String id) {
        return !loggedIds.contains(id);
    }

    @Override
    public int getCurrentTab() {
        return viewPager.getCurrentItem();
    }

    /**
     * Returns a new handler on each call, and its toasts are posted to the UI thread.
     */
    @Override
    public ToolClickHandler getClickHandler() {
        return new ToolClickHandler(this) {
            @Override
            protected void showToast(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToolTabActivity.this.showToast(msg);
                    }
                });
            }
        };
    }
}
