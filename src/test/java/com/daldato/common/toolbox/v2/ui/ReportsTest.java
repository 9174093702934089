/*
 * Opens the toolbox and checks that three kinds of report reach the toolbox server. There must be
 * one page view carrying the entry and license key of the launch, and one banner click with the
 * banner's id after the second banner is clicked. There must also be one show for the first tab
 * after it stays in view for two seconds of main-looper time. The shows helper keeps only show
 * reports for a given log id.
 */
package com.daldato.common.toolbox.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.daldato.common.toolbox.sample.CustomToolTabActivity;
import com.daldato.common.toolbox.sample.TabbedToolboxTest;
import com.dugame.mobile.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import stubs.toolbox.ToolboxServer;
import support.TestServers;
import unnamed.ToolTopic;

/** Page views, tabs shown and banner clicks are reported to the toolbox server. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @Test
    public void pageViewBannerClickAndTabShownReachTheServer() throws Exception {
        ToolboxServer server = TestServers.toolbox();
        server.reports.clear();
        CustomToolTabActivity toolbox = TabbedToolboxTest.openToolbox();
        ListView list = TabbedToolboxTest.currentList(toolbox);

        // Exactly one pv report is expected, since the server's list was cleared before the start.
        TestServers.waitFor(() -> server.reportsOfType("pv").size() == 1);
        Map<String, String> pv = server.reportsOfType("pv").get(0);
        assertEquals("default", pv.get("entry"));
        assertEquals("YOUR_LICENSE_KEY", pv.get("ls"));

        // The second banner opens its topic.
        ViewPager banners = (ViewPager) list.findViewById(R.id.viewpager);
        banners.setCurrentItem(banners.getCurrentItem() + 1);
        banners.getChildAt(0).performClick();
        // The click's intent must resolve to ToolTopicActivity and carry topic 11; the banner
        // report that follows has id 1002.
        Intent more = shadowOf(toolbox).getNextStartedActivity();
        assertEquals("com.daldato.common.toolbox.action.MORE_BANNER", more.getAction());
        assertEquals(ToolTopicActivity.class.getName(), toolbox.getPackageManager().resolveActivity(more, 0).activityInfo.name);
        assertEquals(11, ((ToolTopic) more.getSerializableExtra("topic")).id);
        TestServers.waitFor(() -> server.reportsOfType("banner").size() == 1);
        assertEquals("1002", server.reportsOfType("banner").get(0).get("id"));

        // The tab counts as shown once it stayed two seconds.
        String tab = ((ToolTabActivity) toolbox).project.tabs.get(0).logId;
        // Before the two seconds pass, there is no show report for this tab's log id.
        assertTrue(shows(server, tab).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestServers.waitFor(() -> shows(server, tab).size() == 1);
    }

    static List<Map<String, String>> shows(ToolboxServer server, String logIds) {
        List<Map<String, String>> shows = server.reportsOfType("show");
        // Keeps only show reports whose logIds value equals the given tab log id.
        shows.removeIf(r -> !logIds.equals(r.get("logIds")));
        return shows;
    }
}
