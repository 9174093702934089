/*
 * Opens AboutActivity and waits for the access event it posts to the usage log server, then checks
 * the event's type and app version.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.beldafen.mobile.client.uis.activitys.AboutActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.TestServers;

/** What the user does is posted to the usage log server as events. */
@RunWith(RobolectricTestRunner.class)
public class UsageEventsTest {

    @Test
    public void openingAScreenPostsAnAccessEvent() throws Exception {
        // Events already logged by earlier tests are counted first, so loggedEvent searches only
        // those that come after.
        int from = TestServers.start().usageLog.events.size();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TestServers.waitFor(() -> TestServers.loggedEvent(from, "type", "access", "page", "about") != null);

        JSONObject event = TestServers.loggedEvent(from, "type", "access", "page", "about");
        assertEquals("other", event.getString("event_type"));
        // The version sent must be the installed package's versionName.
        assertEquals(about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName,
                event.getString("event_app_version"));
    }
}
