/*
 * Builds project and topic JSON by hand through tab, group and app, then checks what Project and
 * ToolboxView keep of it. The parsing test feeds one tab with seven groups covering each case, and
 * two tabs that are dropped. The view test marks packages installed with
 * TabbedToolboxTest.install, then builds rows and banners from single topics.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.daldato.common.toolbox.sample.TabbedToolboxTest;
import com.dugame.mobile.app.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the toolbox's tabs rest on: parsing the project and leaving installed apps out. */
@RunWith(RobolectricTestRunner.class)
public class ToolboxRulesTest {

    @Test
    public void aTabKeepsOneBannerFirstListsTheFirstListApartAndDropsWhatIsEmpty() throws Exception {
        JSONObject json = new JSONObject().put("id", 7).put("tablist", new JSONArray()
                .put(tab(1,
                        group(12, 100, app("a"), new JSONObject().put("name", "no package")),
                        group(11, 102, app("b")).put("clientMapper", "horizontal"),
                        group(10, 101, new JSONObject().put("id", 1).put("app", app("c"))),
                        group(13, 101, new JSONObject().put("id", 2).put("app", app("d"))),
                        group(14, 100, app("e")),
                        group(15, 100, app("f")).put("clientMapper", "gold"),
                        group(16, 100)))
                .put(tab(2, group(20, 100)))
                .put(new JSONObject().put("id", 3).put("title", "no logId").put("grouplist", new JSONArray())));

        Project project = new Project("ls", "child", json);

        // Only tab 1 stays: tab 2 holds just a group without a page, and tab 3 has no logId and no
        // groups.
        assertEquals(1, project.tabs.size());
        ToolTab tab = project.tabs.get(0);
        List<Long> ids = new ArrayList<Long>();
        for (ToolTopic topic : tab.topics) {
            ids.add(topic.id);
        }
        // Banner group 10 comes first although listed third; the second banner group 13 is
        // dropped, group 12 is set apart as the vertical topic, and group 15 with clientMapper
        // "gold" and group 16 without a page are left out.
        assertEquals(Arrays.asList(10L, 11L, 14L), ids);
        // A banner item takes its package from the entry's nested "app" object.
        assertEquals("c", tab.topics.get(0).bannerItems.get(0).toolData.packageName);
        assertEquals(12, tab.verticalTopic.id);
        // The entry without a packageName is left out, so one of the two remains.
        assertEquals(1, tab.verticalTopic.items.size());
        // The logId comes from the group's page, which group sets to "log" and the id.
        assertEquals("log12", tab.verticalTopic.logId);
        // Each item carries the license given as Project's first argument.
        assertEquals("ls", tab.verticalTopic.items.get(0).license);
    }

    @Test
    public void installedAppsAreLeftOutOfTopicRowsAndBanners() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TabbedToolboxTest.install("a");
        TabbedToolboxTest.install("c");

        ToolboxView row = ToolboxView.create(context, topic(group(11, 102, app("a"), app("b"), app("d"))
                .put("clientMapper", "horizontal")));
        assertEquals("b", ((android.widget.TextView) row.findViewById(R.id.topic_item1).findViewById(R.id.topic_title)).getText().toString());
        // Of a, b and d only b and d remain, so the third slot is hidden but keeps its space.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.topic_item3).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.topic_more).getVisibility());
        // When every app in a row is installed, no view is made at all.
        assertNull(ToolboxView.create(context, topic(group(11, 102, app("a"), app("c")).put("clientMapper", "horizontal"))));

        ToolboxView banners = ToolboxView.create(context, topic(group(10, 101,
                new JSONObject().put("id", 1).put("app", app("a")),
                new JSONObject().put("id", 2).put("app", app("b").put("url", "")),
                new JSONObject().put("id", 3).put("topic", new JSONObject().put("id", 11).put("mgType", 102)),
                new JSONObject().put("id", 4).put("app", app("d")))));
        // Of the four entries only two give indicator children: a is installed and b has an empty
        // url.
        assertEquals(2, ((ViewGroup) banners.findViewById(R.id.indicator)).getChildCount());
    }

    static JSONObject tab(long id, JSONObject... groups) throws Exception {
        return new JSONObject().put("id", id).put("logId", "t" + id).put("title", "Tab " + id)
                .put("grouplist", new JSONArray(Arrays.asList(groups)));
    }

    /** A group with a first page of the given entries, or without a page when there are none. */
    static JSONObject group(long id, int mgType, JSONObject... entries) throws Exception {
        JSONObject group = new JSONObject().put("id", id).put("mgType", mgType).put("title", "Group " + id);
        if (entries.length > 0) {
            // The page's logId is what a topic's logId is read from.
            group.put("mlistPg", new JSONObject().put("pn", 1).put("ps", 5).put("total", entries.length)
                    .put("logId", "log" + id).put("list", new JSONArray(Arrays.asList(entries))));
        }
        return group;
    }

    static JSONObject app(String packageName) throws Exception {
        return new JSONObject().put("packageName", packageName).put("name", packageName)
                .put("url", "http://toolbox.example/app/" + packageName);
    }

    /**
     * The values match the parsing test: 7 as the project's id, 1 and "t1" as tab 1, "ls" and
     * "child" as Project's arguments.
     */
    static ToolTopic topic(JSONObject group) throws Exception {
        return new ToolTopic(7, 1, "ls", "child", "t1", group);
    }
}
