/*
 * Tests of the home tab's feed, built from the stub server's GameData. They cover the recommended
 * list, the recently played row fed from GameHistoryDao, the focus banners in HomeHeaderView, the
 * switch to the latest games, and falling back to the offline copy. Each test starts the servers,
 * opens MainTabsActivity and waits in openHome until the list has games. adapter, header, names
 * and texts then read what is shown. Tests that save history rows delete them in finally blocks.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.uis.activitys.InfoActivity;
import com.beldafen.mobile.client.uis.activitys.MainTabsActivity;
import com.dugame.mobile.app.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import stubs.GameData;
import stubs.StubServer;
import support.TestServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab shows the focus banners, the recently played row and the recommended games
 * from /h5, switches to the latest games, and falls back to its offline copy when /h5 fails.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    @Test
    public void homeTabShowsFeedFromServer() throws Exception {
        GameData data = TestServers.start().data;
        // Two games played before, as PlayActivity records them.
        GameHistoryDao history = DaoManager.getInstance().getGameHistoryDao();
        // Games 4 and 6 are saved to the history before the cache is refreshed.
        history.save(TestServers.game(data.games.get(4).id));
        history.save(TestServers.game(data.games.get(6).id));
        try {
            // The cache's list holds the played games, so waiting until it names game 6 shows that
            // the refresh has read the history.
            H5GameCache.refreshGames(RuntimeEnvironment.getApplication());
            TestServers.waitFor(() -> H5GameCache.getInstance().getGameList() != null
                    && names(H5GameCache.getInstance().getGameList()).contains(data.games.get(6).name));

            MainTabsActivity tabs = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
            ListView list = openHome(tabs);
            // Recommended games in data order: the adapter must match them exactly, order
            // included.
            List<String> recommended = data.games.stream().filter(g -> g.recommend).map(g -> g.name).collect(Collectors.toList());
            assertEquals(recommended, names(adapter(list).getItems()));
            assertTrue(texts(list).contains(recommended.get(0)));
            // The recently played row is a header child of the list and must show both played
            // games.
            List<String> recent = texts(header(list, RecentPlayedView.class));
            assertTrue(recent.contains(data.games.get(4).name) && recent.contains(data.games.get(6).name));

            View focus2 = header(list, HomeHeaderView.class).findViewById(R.id.focus2);
            // With the default data the second banner is visible, and a click on it starts
            // InfoActivity.
            assertTrue(focus2.isShown());
            focus2.performClick();
            assertEquals(InfoActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

            header(list, HomeSwitchTabs.class).findViewById(R.id.right).performClick();
            // The right switch loads the latest games, expected newest first by their added field.
            assertEquals(data.games.stream().sorted(Comparator.comparing((GameData.Game g) -> g.added).reversed())
                    .map(g -> g.name).collect(Collectors.toList()), names(adapter(list).getItems()));
        } finally {
            // The history table outlives this test (DaoManager keeps the first application's).
            history.delete(data.games.get(4).id);
            history.delete(data.games.get(6).id);
        }
    }

    /** A single played game shows in the recently played row. */
    @Test
    public void oneRecentGameIsShown() throws Exception {
        GameData data = TestServers.start().data;
        GameHistoryDao history = DaoManager.getInstance().getGameHistoryDao();
        history.save(TestServers.game(data.games.get(4).id));
        try {
            H5GameCache.refreshGames(RuntimeEnvironment.getApplication());
            TestServers.waitFor(() -> H5GameCache.getInstance().getGameList() != null
                    && names(H5GameCache.getInstance().getGameList()).equals(List.of(data.games.get(4).name)));

            ListView list = openHome(Robolectric.buildActivity(MainTabsActivity.class).setup().get());
            assertTrue(texts(header(list, RecentPlayedView.class)).contains(data.games.get(4).name));
        } finally {
            history.delete(data.games.get(4).id);
        }
    }

    /** A refresh that brings one focus game hides the second banner, which would point past its list. */
    @Test
    public void fewerFocusGamesHideTheSecondBanner() throws Exception {
        GameData data = TestServers.start().data;
        MainTabsActivity tabs = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
        ListView list = openHome(tabs);
        View header = header(list, HomeHeaderView.class);
        View focus2 = header.findViewById(R.id.focus2);
        assertTrue(focus2.isShown());
        // The shared game data is changed so that only one game remains a focus game.
        data.games.get(1).focus = false;
        try {
            CatalogTest.pullToRefresh((PullToRefreshListView) tabs.findViewById(R.id.pulltorefreshlistview));
            // The header's private games list is read by reflection until the refresh has left a
            // single focus game.
            TestServers.waitFor(() -> ReflectionHelpers.<List<?>>getField(header, "games").size() == 1);
        } finally {
            // Restored even if the wait fails, so the data does not stay changed.
            data.games.get(1).focus = true;
        }
        // Checked after the restore: the refresh had already hidden the second banner.
        assertEquals(View.GONE, focus2.getVisibility());
    }

    @Test
    public void homeFeedFallsBackToOfflineCopy() throws Exception {
        StubServer server = TestServers.start();
        // A first, online load records the names the offline copy must match.
        List<String> online = names(adapter(openHome(Robolectric.buildActivity(MainTabsActivity.class).setup().get())).getItems());
        int requests = server.requestsTo("games-api.example").size();
        // While offline, a new activity must show the same feed and the first banner.
        TestServers.offline(true);
        try {
            MainTabsActivity offline = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
            ListView list = openHome(offline);
            assertEquals(online, names(adapter(list).getItems()));
            assertTrue(header(list, HomeHeaderView.class).findViewById(R.id.focus1).isShown());
            // An unchanged request count shows that the offline feed came from the stored copy,
            // not the host.
            assertEquals(requests, server.requestsTo("games-api.example").size());
        } finally {
            TestServers.offline(false);
        }
    }

    /** The home tab's list, once its games are shown. */
    private static ListView openHome(MainTabsActivity tabs) throws Exception {
        // The list inside the pull-to-refresh wrapper is the one that holds the games.
        ListView list = ((PullToRefreshListView) tabs.findViewById(R.id.pulltorefreshlistview)).getRefreshableView();
        TestServers.waitFor(() -> adapter(list).getCount() > 0);
        return list;
    }

    private static H5GameListAdapter adapter(ListView list) {
        // Header views make the list wrap its adapter in a HeaderViewListAdapter, so the game
        // adapter is unwrapped.
        return (H5GameListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static View header(ListView list, Class<? extends View> type) {
        // Only the list's current child views are searched, so a header that is scrolled away or
        // not yet laid out fails the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (type.isInstance(list.getChildAt(i))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static List<String> names(List<?> games) {
        List<String> names = new ArrayList<String>();
        for (Object game : games) {
            // Every item must be an H5GameBean; anything else fails the cast.
            names.add(((H5GameBean) game).getName());
        }
        return names;
    }

    /** The texts shown inside view. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // Depth first, collecting only TextViews that are shown, so hidden banners add nothing.
        if (view.isShown() && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
