/*
 * Drives SearchActivity against servers started once for the whole class. Each test types words
 * into the input and waits for the hot words, the result list and the no-result view to change as
 * background loads finish. A page size of 3, set by reflection, makes the four games that match
 * "o" span two pages, so paging, the end-of-results footer and a retried failed page can all be
 * checked. rows() counts only games, and name() reads a game's name by adapter position.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beldafen.mobile.client.beans.H5GameBean;
import com.dugame.mobile.app.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import support.TestServers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Started once for all tests here, and no per-test app-data rule is used.
        TestServers.start();
    }

    /** Hot words show; a typed word finds its games page by page; a word with none says so. */
    @Test
    public void typedWordsFindGamesPageByPage() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup hotWords = (ViewGroup) search.findViewById(R.id.hot_words);
        // Hot words arrive from the server: five are expected, the first being "block".
        TestServers.waitFor(() -> hotWords.getChildCount() == 5);
        assertEquals("block", ((TextView) hotWords.getChildAt(0)).getText().toString());

        // Four games hold an "o", fewer than a page of 10: pages of three.
        ReflectionHelpers.setField(search, "pageSize", 3);
        ListView results = (ListView) search.findViewById(R.id.search_result_list);
        ((EditText) search.findViewById(R.id.search_input)).setText("o");
        // The first page holds three games, rows 0 to 2, with Color Match at row 1.
        TestServers.waitFor(() -> results.getVisibility() == View.VISIBLE && rows(results) == 3);
        assertEquals("Color Match", name(results, 1));
        search.findViewById(R.id.load_more).performClick();
        // The second page brings one game, the fourth: Bubble Pop at row 3.
        TestServers.waitFor(() -> rows(results) == 4);
        assertEquals("Bubble Pop", name(results, 3));
        // The last adapter position is the footer, and its no_result view shows once a page comes
        // back short, here one game against a page of three.
        View footer = results.getAdapter().getView(results.getAdapter().getCount() - 1, null, results);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.no_result).getVisibility());

        ((EditText) search.findViewById(R.id.search_input)).setText("chess");
        // The "no games found" view that lies over the list.
        View noResult = ((ViewGroup) results.getParent()).getChildAt(2);
        // No game matches "chess", so the overlying view shows and the list hides.
        TestServers.waitFor(() -> noResult.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, results.getVisibility());
    }

    /** A page that fails to load can be asked for again, and comes next. */
    @Test
    public void failedPageCanBeLoadedAgain() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ReflectionHelpers.setField(search, "pageSize", 3);
        ListView results = (ListView) search.findViewById(R.id.search_result_list);
        ((EditText) search.findViewById(R.id.search_input)).setText("o");
        TestServers.waitFor(() -> results.getVisibility() == View.VISIBLE && rows(results) == 3);
        View loadMore = search.findViewById(R.id.load_more);
        try {
            // Offline is undone in finally, so a failed wait cannot leave later tests without a
            // network.
            TestServers.offline(true);
            loadMore.performClick();
            // The failed load brings the load-more button back.
            TestServers.waitFor(() -> loadMore.getVisibility() == View.VISIBLE);
        } finally {
            TestServers.offline(false);
        }
        // Clicked online, the same second page is asked for again and comes next rather than being
        // skipped.
        loadMore.performClick();
        TestServers.waitFor(() -> rows(results) == 4);
        assertEquals("Bubble Pop", name(results, 3));
    }

    /** A word with games after one with none shows them, and no longer says none were found. */
    @Test
    public void wordWithGamesAfterOneWithNoneShowsThem() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView results = (ListView) search.findViewById(R.id.search_result_list);
        View noResult = ((ViewGroup) results.getParent()).getChildAt(2);
        EditText input = (EditText) search.findViewById(R.id.search_input);
        input.setText("zebra");
        // "zebra" matches nothing, so the no-result view shows first.
        TestServers.waitFor(() -> noResult.getVisibility() == View.VISIBLE);

        input.setText("pop");
        TestServers.waitFor(() -> results.getVisibility() == View.VISIBLE && rows(results) == 1);
        assertEquals("Bubble Pop", name(results, 0));
        // A later word with games hides the no-result view again.
        assertEquals(View.GONE, noResult.getVisibility());
    }

    /** A plain hot word is searched; a tag or topic word opens that list. */
    @Test
    public void hotWordsSearchOrOpenTheirList() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup hotWords = (ViewGroup) search.findViewById(R.id.hot_words);
        TestServers.waitFor(() -> hotWords.getChildCount() == 5);
        ListView results = (ListView) search.findViewById(R.id.search_result_list);
        // The second hot word is the plain word "pop": tapping it fills the input and runs the
        // search.
        hotWords.getChildAt(1).performClick();
        assertEquals("pop", ((EditText) search.findViewById(R.id.search_input)).getText().toString());
        TestServers.waitFor(() -> results.getVisibility() == View.VISIBLE && rows(results) == 1);
        assertEquals("Bubble Pop", name(results, 0));

        // The fourth is a topic word: tapping it opens CatalogDetailActivity with type 1, id 12
        // and title Classics instead of searching.
        hotWords.getChildAt(3).performClick();
        Intent topic = shadowOf(search).getNextStartedActivity();
        assertEquals(CatalogDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(1, topic.getIntExtra("type", -1));
        assertEquals("12", topic.getStringExtra("id"));
        assertEquals("Classics", topic.getStringExtra("title"));
    }

    private static int rows(ListView results) {
        // Counts the wrapped adapter only, leaving out the list's header and footer views.
        return ((HeaderViewListAdapter) results.getAdapter()).getWrappedAdapter().getCount();
    }

    private static String name(ListView results, int row) {
        // Positions go through the list's header-aware adapter, whose items are H5GameBeans.
        return ((H5GameBean) results.getAdapter().getItem(row)).name;
    }
}
