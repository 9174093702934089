/*
 * Paging tests for the home feed that share servers started once for the class. The first test
 * shrinks the fragment's page sizes by reflection, pulls to refresh and scrolls to the end until
 * every page has loaded, checking the loading and finish footers. It then switches to the latest
 * list and pages it. The second test creates the tabs while offline so the error view shows, then
 * retries online.
 */
package unnamed;

import android.view.View;
import android.widget.ListView;

import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.uis.activitys.MainTabsActivity;
import com.dugame.mobile.app.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import support.TestServers;

import static org.junit.Assert.assertEquals;
import static unnamed.CatalogTest.games;
import static unnamed.CatalogTest.pullToRefresh;
import static unnamed.CatalogTest.scrollToEnd;

@RunWith(RobolectricTestRunner.class)
public class HomePagingTest {

    @BeforeClass
    public static void servers() throws Exception {
        TestServers.start();
    }

    /** A pull to refresh reloads the feed; scrolling pages it to its end; the switch shows the latest. */
    @Test
    public void feedRefreshesPagesAndSwitches() throws Exception {
        MainTabsActivity tabs = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
        ListView list = list(tabs);
        // Before the page sizes change, the whole feed of five games shows.
        TestServers.waitFor(() -> games(list).getCount() == 5);
        // The stand-in's lists are shorter than a page of 10: pages of two after a pull to refresh.
        HomeFragment home = (HomeFragment) tabs.getSupportFragmentManager().findFragmentByTag("home");
        // With pages of two, the five recommended games load as 2, then 4, then 5.
        ReflectionHelpers.setField(home, "recommendPageSize", 2);
        ReflectionHelpers.setField(home, "latestPageSize", 2);
        pullToRefresh((PullToRefreshListView) tabs.findViewById(R.id.pulltorefreshlistview));
        TestServers.waitFor(() -> games(list).getCount() == 2);
        // The loading footer stays visible while more pages remain.
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.loading_layout).getVisibility());
        scrollToEnd(list);
        TestServers.waitFor(() -> games(list).getCount() == 4);
        scrollToEnd(list);
        TestServers.waitFor(() -> games(list).getCount() == 5);
        assertEquals("Bubble Pop", ((H5GameBean) games(list).getItem(4)).name);
        // After the last page, the finish footer replaces it.
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.finish_layout).getVisibility());

        list.findViewById(com.facebook.android.R.id.right).performClick();
        // The switch shows the first page of the latest list, two games.
        assertEquals(2, games(list).getCount());
        assertEquals("Tank Duel", ((H5GameBean) games(list).getItem(0)).name);
        scrollToEnd(list);
        TestServers.waitFor(() -> games(list).getCount() == 4);
        assertEquals("Pixel Runner", ((H5GameBean) games(list).getItem(3)).name);
    }

    /** Offline with no copy yet the error view shows; its retry loads the feed. */
    @Test
    public void offlineErrorViewRetries() throws Exception {
        MainTabsActivity tabs;
        try {
            // Offline only while the activity is created; the finally restores the network so the
            // retry can reach the server.
            TestServers.offline(true);
            tabs = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
            TestServers.waitFor(() -> tabs.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        } finally {
            TestServers.offline(false);
        }
        ListView list = list(tabs);
        // The retry loads the whole feed and hides the error view.
        tabs.findViewById(R.id.error_button).performClick();
        TestServers.waitFor(() -> games(list).getCount() == 5);
        assertEquals(View.GONE, tabs.findViewById(R.id.error).getVisibility());
    }

    private static ListView list(MainTabsActivity tabs) {
        return ((PullToRefreshListView) tabs.findViewById(R.id.pulltorefreshlistview)).getRefreshableView();
    }
}
