/*
 * Drives the catalog tab and the topic detail screen against the shared stub server. The tests
 * cover category and topic tiles, paging with loading and finished footers, an empty topic, the
 * offline error view and its retry, and pull to refresh that fails or finds nothing. Offline mode
 * and edits to the stub data are undone in finally blocks because every test in the run shares
 * them.
 */
package unnamed;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.uis.activitys.CatalogDetailActivity;
import com.beldafen.mobile.client.uis.activitys.MainTabsActivity;
import com.dugame.mobile.app.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubs.GameData;
import support.TestServers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Starts the stub server once and makes it the proxy before any activity sends a request.
        TestServers.start();
    }

    /** The catalog tab shows categories and topics; a topic opens its list, paged to its end. */
    @Test
    public void topicOpensItsListPagedToTheEnd() throws Exception {
        MainTabsActivity tabs = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
        // A tap on the tab (Robolectric's TabHost keeps the tabs out of its TabWidget).
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tabs.getString(R.string.tab_id_catalog));
        // 3 categories, the title, 2 topics.
        TestServers.waitFor(() -> tabs.findViewById(R.id.cate_list) != null
                && ((RecyclerView) tabs.findViewById(R.id.cate_list)).getChildCount() == 6);
        // Position 0 is the first category tile, position 3 is the title row, and position 4 is
        // the first topic.
        RecyclerView grid = (RecyclerView) tabs.findViewById(R.id.cate_list);
        assertEquals("Puzzle", text(grid.findViewHolderForAdapterPosition(0).itemView, R.id.title));
        assertEquals("Hot topics", ((TextView) grid.findViewHolderForAdapterPosition(3).itemView).getText().toString());
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();

        // Robolectric records the started intent rather than opening it, so the detail activity is
        // built from that intent.
        Intent next = shadowOf(tabs).getNextStartedActivity();
        assertEquals(CatalogDetailActivity.class.getName(), next.getComponent().getClassName());
        CatalogDetailActivity detail = Robolectric.buildActivity(CatalogDetailActivity.class, next).setup().get();
        assertEquals("Quick breaks", text(detail.findViewById(R.id.title), R.id.action_title));
        ListView list = list(detail);
        // Topic 11 holds four games, fewer than a page of 10: pages of three after a pull to refresh.
        TestServers.waitFor(() -> games(list).getCount() == 4);
        // Setting the page size to 3 on the body fragment splits the four games into pages of 3
        // and 1; the refresh reloads from the first page with the new size.
        ReflectionHelpers.setField(detail.getSupportFragmentManager().findFragmentById(R.id.body), "pageSize", 3);
        pullToRefresh((PullToRefreshListView) detail.findViewById(R.id.pulltorefreshlistview));
        TestServers.waitFor(() -> games(list).getCount() == 3);
        // The loading footer shows while more pages remain.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.loading_layout).getVisibility());
        // Reaching the last row asks for the next page, which brings the fourth game and the
        // finished footer.
        scrollToEnd(list);
        TestServers.waitFor(() -> games(list).getCount() == 4);
        assertEquals("Bubble Pop", ((H5GameBean) games(list).getItem(3)).name);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.finish_layout).getVisibility());
    }

    /** An empty list ends with the finished footer; offline gives the error view, whose retry loads. */
    @Test
    public void emptyListAndOfflineRetry() throws Exception {
        // In the stub data, tag 9 holds no games, so loading ends at once with the finished footer
        // and an empty list.
        CatalogDetailActivity empty = open("9");
        TestServers.waitFor(() -> empty.findViewById(R.id.finish_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, games(list(empty)).getCount());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.content).getVisibility());

        CatalogDetailActivity detail;
        // Offline mode is turned off in finally so a timed-out wait cannot leave later tests
        // without servers.
        try {
            TestServers.offline(true);
            detail = open("1");
            TestServers.waitFor(() -> detail.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        } finally {
            TestServers.offline(false);
        }
        // Back online, the retry loads tag 1's three games and hides the error view.
        detail.findViewById(R.id.error_button).performClick();
        TestServers.waitFor(() -> games(list(detail)).getCount() == 3);
        assertEquals(View.GONE, detail.findViewById(R.id.error).getVisibility());
    }

    /** A pull to refresh that fails keeps the rows and ends; one that finds no games empties the list. */
    @Test
    public void refreshFailingOrEmpty() throws Exception {
        CatalogDetailActivity detail = open("2");
        ListView list = list(detail);
        TestServers.waitFor(() -> games(list).getCount() == 3);
        PullToRefreshListView pull = (PullToRefreshListView) detail.findViewById(R.id.pulltorefreshlistview);
        try {
            // A refresh that fails while offline keeps the three rows and shows no error view.
            TestServers.offline(true);
            pullToRefresh(pull);
            TestServers.waitFor(() -> !pull.isRefreshing());
        } finally {
            TestServers.offline(false);
        }
        assertEquals(3, games(list).getCount());
        assertEquals(View.GONE, detail.findViewById(R.id.error).getVisibility());

        // Removing tag 2 from every stub game makes the next refresh come back empty; the tags are
        // put back in finally because the data is shared.
        List<GameData.Game> tagged = new ArrayList<GameData.Game>();
        for (GameData.Game g : TestServers.start().data.games) {
            if (g.tags.remove("2")) {
                tagged.add(g);
            }
        }
        try {
            pullToRefresh(pull);
            TestServers.waitFor(() -> !pull.isRefreshing());
        } finally {
            for (GameData.Game g : tagged) {
                g.tags.add("2");
            }
        }
        assertEquals(0, games(list).getCount());
    }

    /**
     * Opens a detail screen for one tag through the same extras the catalog passes.
     */
    private static CatalogDetailActivity open(String tagId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatalogDetailActivity.class)
                .putExtra("type", 0).putExtra("id", tagId);
        return Robolectric.buildActivity(CatalogDetailActivity.class, intent).setup().get();
    }

    private static ListView list(CatalogDetailActivity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.pulltorefreshlistview)).getRefreshableView();
    }

    /** The game rows of a list that carries headers and footers. */
    static H5GameListAdapter games(ListView list) {
        // The list wraps its adapter to add headers and footers, so the game adapter is unwrapped
        // here.
        return (H5GameListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The user pulls the list down and lets go: the view refreshes and tells its listener. */
    static void pullToRefresh(PullToRefreshListView view) {
        // Puts the view into the refreshing state, then calls the listener the view would notify
        // after a real pull.
        view.setRefreshing(false);
        ReflectionHelpers.<PullToRefreshBase.OnRefreshListener<ListView>>getField(view, "mOnRefreshListener").onRefresh(view);
    }

    /** The user scrolls to the list's last row and lets go. */
    static void scrollToEnd(ListView list) {
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        // A first visible row of 0 with every row visible means the end is on screen; the idle
        // state change that follows is what ends the scroll.
        listener.onScroll(list, 0, list.getCount(), list.getCount());
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
