/*
 * Tests the topic page: opening it from a tab's more link with its header image and app list,
 * paging through group 12 until no pages remain, leaving before the first page arrives, and
 * refreshing a group with no apps. Each page is built under Robolectric from an intent naming a
 * topic for one group, and its list is the view of the fragment in the container. The open, intent
 * and list helpers build that intent and page, and the host glue tests reuse them.
 */
package com.daldato.common.toolbox.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.daldato.common.toolbox.sample.CustomToolTabActivity;
import com.daldato.common.toolbox.sample.TabbedToolboxTest;
import com.dugame.mobile.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import stubs.StubServer;
import support.TestServers;
import unnamed.PackageUtils;
import unnamed.ToolTopic;

/** A topic's page, opened by "more", with its header image and paged list. */
@RunWith(RobolectricTestRunner.class)
public class TopicPageTest {

    @Test
    public void moreOpensTheTopicPageWithItsImageAndList() throws Exception {
        CustomToolTabActivity toolbox = TabbedToolboxTest.openToolbox();
        TabbedToolboxTest.currentList(toolbox).findViewById(R.id.topic_more).performClick();

        // Robolectric only records the started intent, so its resolved class is checked and the
        // page is then built from the same intent.
        Intent intent = shadowOf(toolbox).getNextStartedActivity();
        assertEquals(ToolTopicActivity.class.getName(),
                toolbox.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ToolTopicActivity page = Robolectric.buildActivity(ToolTopicActivity.class, intent).setup().get();
        ListView list = list(page);
        TabbedToolboxTest.waitForRows(list, 4);

        assertEquals("Puzzle picks", page.getTitle().toString());
        assertEquals(Arrays.asList("Sky Tiles", "Word Garden", "Color Match", "Block Drop"), TabbedToolboxTest.names(list));
        assertEquals(1, list.getHeaderViewsCount());
        // Adapter position 0 is the single header, the topic's image view.
        assertTrue(list.getAdapter().getView(0, null, list) instanceof ImageView);
        StubServer server = TestServers.start();
        // The header image is fetched from the server under the group's image path.
        TestServers.waitFor(() -> server.requests.toString().contains("/image/group11.png"));
    }

    @Test
    public void pagingStopsAtTheLastPage() throws Exception {
        ToolTopicActivity page = open(12);
        ListView list = list(page);
        TabbedToolboxTest.waitForRows(list, 5);
        // Group 12 comes in pages of 5, 5 and 2, so rows grow from 5 to 10 to 12.
        for (int rows : new int[] {10, 12}) {
            list.findViewById(R.id.click_for_more).performClick();
            TabbedToolboxTest.waitForRows(list, rows);
        }
        // One more click must fetch nothing; no request for page 4 may reach the server.
        list.findViewById(R.id.click_for_more).performClick();
        TestServers.waitFor(() -> true);

        assertEquals(12, TabbedToolboxTest.names(list).size());
        assertEquals(page.getString(R.string.toolbox_v2_nomore_content), TabbedToolboxTest.text(list, R.id.loader_tips));
        assertTrue(!TestServers.start().requests.toString().contains("gid=12&pn=4"));
    }

    @Test
    public void leavingBeforeThePageLoadsDropsItsAnswerAndEndsTheReportThread() throws Exception {
        Set<Thread> before = TabbedToolboxTest.threads("topr");
        // Started but not yet idle, so the page's answer comes after the screen is gone.
        ActivityController<ToolTopicActivity> controller =
                Robolectric.buildActivity(ToolTopicActivity.class, intent(12)).create().start();
        // Exactly one topr thread is started by create and start.
        Set<Thread> started = TabbedToolboxTest.threads("topr");
        started.removeAll(before);
        assertEquals(1, started.size());

        // The controller was never resumed, so it goes straight to stop and destroy.
        controller.stop().destroy();
        StubServer server = TestServers.start();
        // The wait ensures the page-1 request reached the server; the sleep gives its answer time
        // to return to the destroyed page before the thread is joined.
        TestServers.waitFor(() -> server.requests.toString().contains("gid=12&pn=1"));
        Thread.sleep(300);
        TestServers.waitFor(() -> true);
        Thread thread = started.iterator().next();
        thread.join(1000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void refreshingAnEmptyTopicKeepsOneHeaderImage() throws Exception {
        // Group 11's app list is shared server data; finally puts its apps back.
        List<String> apps = TestServers.toolbox().group(11).apps;
        List<String> kept = new ArrayList<String>(apps);
        apps.clear();
        try {
            ToolTopicActivity page = open(11);
            ListView list = list(page);
            TestServers.waitFor(() -> list.getAdapter() != null);
            ListAdapter first = list.getAdapter();
            page.findViewById(R.id.v2_empty_refresh).performClick();
            // A new adapter instance means the refresh finished; the page must still hold one
            // header image, not a second one added by the refresh.
            TestServers.waitFor(() -> list.getAdapter() != first);
            assertEquals(1, list.getHeaderViewsCount());
        } finally {
            apps.addAll(kept);
        }
    }

    /** Opens the page of a group of the stand-in as "more" does. */
    public static ToolTopicActivity open(long group) throws Exception {
        return Robolectric.buildActivity(ToolTopicActivity.class, intent(group)).setup().get();
    }

    static Intent intent(long group) throws Exception {
        TestServers.start();
        PackageUtils.release(RuntimeEnvironment.getApplication());
        // Only the group id in the JSON changes between calls; the other arguments are the same
        // each time.
        ToolTopic topic = new ToolTopic(7, 1, "YOUR_LICENSE_KEY", "YOUR_CHILD_ID", "t1",
                new JSONObject().put("id", group).put("mgType", 100));
        // The intent carries the topic, the entry default and level 2.
        return new Intent("com.daldato.common.toolbox.action.MORE_TOPIC").putExtra("topic", topic)
                .putExtra("entry", "default").putExtra("level", 2);
    }

    public static ListView list(ToolTopicActivity page) {
        // The list is the view of the fragment in the container, so it is null until that fragment
        // has made its view.
        return (ListView) page.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }
}
