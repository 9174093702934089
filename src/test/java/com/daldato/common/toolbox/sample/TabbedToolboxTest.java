/*
 * Drives the tabbed toolbox activity under Robolectric against the toolbox test server. It checks
 * tab titles, banners, the topic row and paging of the app list, and restoring a tab after paging
 * away. It also covers the empty view with no network or no tabs, ending threads when the screen
 * is left mid-load, the network bar and its dialog, banner auto-advance after a cancelled touch,
 * and the tab strip on its own. Tests that change the server's shared project data or a system
 * property undo it in finally blocks. The static helpers start the activity with the recommend
 * tab's intent, find the current tab's list and read app names; other toolbox tests reuse them.
 */
package com.daldato.common.toolbox.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.daldato.common.toolbox.v2.ui.view.PagerSlidingTab;
import com.dugame.mobile.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.StubServer;
import stubs.toolbox.ToolboxServer;
import support.TestServers;
import unnamed.ListItem;
import unnamed.PackageUtils;
import unnamed.PagerItemAdapter;
import unnamed.TabPagerAdapter;
import unnamed.ToolBanner;
import unnamed.ToolBannerView;

/** The tabbed toolbox, as the game's recommend tab opens it. */
@RunWith(RobolectricTestRunner.class)
public class TabbedToolboxTest {

    @Test
    public void showsTheTabsWithBannersTopicsAndAPagedListOfAppsNotInstalled() throws Exception {
        // Installing before the start drops the package cache (see install) before the toolbox
        // first reads installed apps, so Sky Tiles counts as installed.
        install("org.example.skytiles");
        CustomToolTabActivity activity = openToolbox();

        // The tab strip's first child is the row of tab title views, one per tab in order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.pager_sliding_tab)).getChildAt(0);
        assertEquals("Games", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("Apps", ((TextView) strip.getChildAt(1)).getText().toString());
        ListView list = currentList(activity);
        // Sky Tiles is installed: its banner is left out (a banner app and a topic banner stay)...
        assertEquals(2, ((ViewGroup) list.findViewById(R.id.indicator)).getChildCount());
        // The banner pager's adapter holds the banners in order; with Sky Tiles left out, Puzzle
        // week is first and Rally Cup second.
        PagerItemAdapter<?> banners = (PagerItemAdapter<?>) ((ViewPager) list.findViewById(R.id.viewpager)).getAdapter();
        assertEquals("Puzzle week", ((ToolBanner) banners.getItem(0)).name);
        assertEquals("Rally Cup", ((ToolBanner) banners.getItem(1)).name);
        // ...so is its place in the topic row...
        assertEquals("Puzzle picks", text(list, R.id.topic_title));
        assertEquals("Word Garden", text(list.findViewById(R.id.topic_item1), R.id.topic_title));
        assertEquals(View.VISIBLE, list.findViewById(R.id.topic_more).getVisibility());
        // ...and the first page keeps four apps, so the second page is fetched at once.
        waitForRows(list, 9);
        // Nine rows: the four kept from page one, without Sky Tiles, and the five of page two.
        assertEquals(Arrays.asList("Rally Cup", "Word Garden", "Color Match", "Block Drop", "Star Miner",
                "Chess Club", "Bubble Pop", "Farm Story", "Pixel Runner"), names(list));
        // The footer fetches the last page, and after it fetches nothing.
        list.findViewById(R.id.click_for_more).performClick();
        // The last page adds two rows, taking the list from 9 to 11.
        waitForRows(list, 11);
        // A further click fetches nothing and shows the no-more text in the footer's tip view.
        list.findViewById(R.id.click_for_more).performClick();
        assertEquals(activity.getString(R.string.toolbox_v2_nomore_content), text(list, R.id.loader_tips));
    }

    @Test
    public void aTabPagedAwayFromShowsItsListAgainOnReturn() throws Exception {
        // The third tab is in the server's shared project only while the activity loads; finally
        // removes it so other tests see two tabs.
        List<ToolboxServer.Tab> tabs = TestServers.toolbox().data.project.tabs;
        ToolboxServer.Tab third = new ToolboxServer.Tab();
        third.id = 3;
        third.title = "More apps";
        third.groups.add(22L);
        tabs.add(third);
        CustomToolTabActivity activity;
        try {
            activity = openToolbox();
        } finally {
            tabs.remove(third);
        }
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tab_view_pager);
        // Jumping to page 2 and back without smooth scrolling takes the first tab out of the pages
        // ViewPager keeps (one on each side by default), so its list must be rebuilt on return.
        pager.setCurrentItem(2, false);
        pager.setCurrentItem(0, false);
        TestServers.waitFor(() -> true);
        ListView list = currentList(activity);
        assertNotNull(list);
        waitForRows(list, 5);
        // The list's parent being the pager shows that the returned tab's view was attached again.
        assertEquals(pager, list.getParent());
    }

    @Test
    public void withoutTheServerTheEmptyViewShowsAndItsRetryLoadsTheTabs() throws Exception {
        // Nothing listens on loopback port 1, so every request fails and the empty view shows the
        // no-network tip.
        System.setProperty("toolbox.server.url", "http://127.0.0.1:1/api");
        CustomToolTabActivity activity;
        try {
            activity = start();
            View empty = activity.findViewById(R.id.v2_empty_view);
            TestServers.waitFor(() -> empty.getVisibility() == View.VISIBLE);
            assertEquals(activity.getString(R.string.toolbox_v2_nonetwork_message), text(empty, R.id.v2_toolbox_emptyview_tips));
        } finally {
            System.clearProperty("toolbox.server.url");
        }
        // The property is already cleared, so the retry reaches the working server and the tabs
        // load.
        activity.findViewById(R.id.v2_empty_refresh).performClick();
        TestServers.waitFor(() -> activity.findViewById(R.id.tab_content).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.v2_empty_view).getVisibility());
        waitForRows(currentList(activity), 5);
    }

    @Test
    public void aProjectWithoutTabsShowsNoDataAndKeepsItWhenTheScreenTurns() throws Exception {
        List<ToolboxServer.Tab> tabs = TestServers.toolbox().data.project.tabs;
        // A copy keeps the tabs so finally can put them back into the shared list after it is
        // emptied.
        List<ToolboxServer.Tab> kept = new ArrayList<ToolboxServer.Tab>(tabs);
        tabs.clear();
        ActivityController<CustomToolTabActivity> controller;
        try {
            controller = Robolectric.buildActivity(CustomToolTabActivity.class, offersIntent()).setup();
            View empty = controller.get().findViewById(R.id.v2_empty_view);
            TestServers.waitFor(() -> empty.getVisibility() == View.VISIBLE);
            assertEquals(controller.get().getString(R.string.toolbox_v2_data_empty), text(empty, R.id.v2_toolbox_emptyview_tips));
        } finally {
            tabs.addAll(kept);
        }
        // recreate runs after the tabs are back, so the empty view still showing means the screen
        // kept its no-data state across recreation instead of loading again.
        controller.recreate();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.v2_empty_view).getVisibility());
    }

    @Test
    public void leavingWhileAPageLoadsDropsItsAnswerAndEndsTheTabsReportThreads() throws Exception {
        // Threads named tabr that exist before this start are set aside, so only the ones this
        // activity starts are checked.
        Set<Thread> before = threads("tabr");
        ActivityController<CustomToolTabActivity> controller =
                Robolectric.buildActivity(CustomToolTabActivity.class, offersIntent()).setup();
        TestServers.waitFor(() -> currentList(controller.get()) != null);
        ListView list = currentList(controller.get());
        waitForRows(list, 5);
        Set<Thread> started = threads("tabr");
        started.removeAll(before);
        assertFalse(started.isEmpty());

        // The footer asks for page 2 and the screen is destroyed at once, so the answer arrives
        // after the activity is gone.
        list.findViewById(R.id.click_for_more).performClick();
        controller.pause().stop().destroy();
        StubServer server = TestServers.start();
        // The wait ensures the server saw the page-2 request for group 12; the sleep then gives
        // its answer time to come back.
        TestServers.waitFor(() -> server.requests.toString().contains("gid=12&pn=2"));
        Thread.sleep(300);
        TestServers.waitFor(() -> true);
        // Each tabr thread this screen started must end within a second of the destroy.
        for (Thread thread : started) {
            thread.join(1000);
            assertFalse(thread.isAlive());
        }
    }

    @Test
    public void withWifiAndDataOffTheNetworkBarOpensTheNetworkDialog() throws Exception {
        CustomToolTabActivity activity = start();
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wifi is turned off and a connectivity broadcast is sent, so the network bar must show.
        wifi.setWifiEnabled(false);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestServers.waitFor(() -> true);
        View bar = activity.findViewById(R.id.network_notice_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());

        bar.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Network settings", text(dialog.getWindow().getDecorView(), R.id.title));
        dialog.findViewById(R.id.toolbox_network_dialog_wifi_textview).performClick();
        // Both must hold: the dialog's wifi option turned wifi on and a toast was shown.
        TestServers.waitFor(() -> wifi.isWifiEnabled() && ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.toolbox_network_wifi_on), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aCancelledTouchLetsTheBannersMoveOnAgain() throws Exception {
        ViewPager banners = (ViewPager) currentList(openToolbox()).findViewById(R.id.viewpager);
        View banner = banners;
        // Walks up from the banner pager to the enclosing ToolBannerView, which is sent the touch
        // events.
        while (!(banner instanceof ToolBannerView)) {
            banner = (View) banner.getParent();
        }
        long now = SystemClock.uptimeMillis();
        // A down and then a cancel at the same time and place make a touch that began and was
        // cancelled.
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        int item = banners.getCurrentItem();
        // After five seconds of main-looper time the banners must have moved on exactly one page,
        // so the cancel let the automatic move resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(item + 1, banners.getCurrentItem());
    }

    @Test
    public void theTabStripTakesAPagerWithoutPagesAndNamesAnUntitledPage() throws Exception {
        // A bare Activity gives the strip a context with no toolbox screen around it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PagerSlidingTab strip = new PagerSlidingTab(activity);
        // With a zero-page adapter and a null second argument, the strip builds an empty tab row.
        strip.setViewPager(pager(activity, 0), null);
        assertEquals(0, ((ViewGroup) strip.getChildAt(0)).getChildCount());

        // With one untitled page, the tab gets the default title string and is selected as the
        // current item 0.
        strip.setViewPager(pager(activity, 1), null);
        TextView tab = (TextView) ((ViewGroup) strip.getChildAt(0)).getChildAt(0);
        assertEquals(activity.getString(R.string.toolbox_v2_tab_title_default), tab.getText().toString());
        assertTrue(tab.isSelected());
    }

    /** A pager whose adapter has that many pages and no titles. */
    static ViewPager pager(Activity activity, final int pages) {
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        return pager;
    }

    /** The live threads of that name. */
    public static Set<Thread> threads(String name) {
        Set<Thread> threads = new HashSet<Thread>();
        // getAllStackTraces keys are the live threads; names are matched exactly.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (name.equals(thread.getName())) {
                threads.add(thread);
            }
        }
        return threads;
    }

    /** Starts the toolbox with the intent the recommend tab sends; it starts loading the project. */
    public static CustomToolTabActivity start() throws Exception {
        return Robolectric.buildActivity(CustomToolTabActivity.class, offersIntent()).setup().get();
    }

    static Intent offersIntent() throws Exception {
        // TestServers.start is called for its effect before the launch; releasing PackageUtils
        // drops the cached package list, so each start sees current installs.
        TestServers.start();
        Application app = RuntimeEnvironment.getApplication();
        PackageUtils.release(app);
        // Under Robolectric the launch is only recorded, so the recorded intent is taken and the
        // caller builds the activity from it.
        CustomToolTabActivity.launchOffers(app);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts the toolbox and waits until its current tab's list shows. */
    public static CustomToolTabActivity openToolbox() throws Exception {
        final CustomToolTabActivity activity = start();
        TestServers.waitFor(() -> currentList(activity) != null);
        return activity;
    }

    /** The list of the tab shown, or null before it is there. */
    public static ListView currentList(CustomToolTabActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tab_view_pager);
        TabPagerAdapter adapter = (TabPagerAdapter) pager.getAdapter();
        // The fragment exists only once the pager has an adapter and has created the current page;
        // until then null is returned, which waitFor callers poll on.
        if (adapter == null || adapter.getExistingFragment(pager.getCurrentItem()) == null) {
            return null;
        }
        return (ListView) adapter.getExistingFragment(pager.getCurrentItem()).getView();
    }

    /** The names of a toolbox list's app rows, headers and footer left out. */
    public static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        // Only ListItem entries give names; header and footer entries of other types are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ListItem) {
                names.add(((ListItem) item).name);
            }
        }
        return names;
    }

    /**
     * Returns once the list holds at least that many app rows; more rows also pass, so exact
     * counts are checked by the callers.
     */
    public static void waitForRows(final ListView list, final int rows) throws Exception {
        // The list gets its adapter once the first page is in.
        TestServers.waitFor(() -> list.getAdapter() != null && names(list).size() >= rows);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Installs a package (without activities) and drops the toolbox's cached list. */
    public static void install(String packageName) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The package has only a name and application info, so it has no activities; release then
        // makes the toolbox read installs again.
        shadowOf(app.getPackageManager()).installPackage(info);
        PackageUtils.release(app);
    }
}
