/*
 * Tests of item clicks on toolbox topic page 12. An item whose app is not installed opens its page
 * with a VIEW intent and sends a click report with its entry and data key. An app installed after
 * the rows were shown is launched directly. A store item loads its link in a WebView under a
 * progress dialog, and the redirect's target becomes an intent aimed at the com.android.vending
 * package. The LoadingWebView shadow keeps the WebView that loaded a URL, so the test can follow
 * the redirect itself.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import com.daldato.common.toolbox.sample.TabbedToolboxTest;
import com.daldato.common.toolbox.v2.ui.ToolTopicActivity;
import com.daldato.common.toolbox.v2.ui.TopicPageTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import support.TestServers;

/** A click on an item launches the installed app or opens the item's link. */
@RunWith(RobolectricTestRunner.class)
public class OpenItemTest {

    @Test
    public void clickOnAnAppNotInstalledIsReportedAndOpensItsPage() throws Exception {
        // Earlier reports are cleared so that clicks() finds only this test's.
        TestServers.toolbox().reports.clear();
        ToolTopicActivity page = TopicPageTest.open(12);
        ListView list = rows(page);
        click(list, "Sky Tiles");

        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("http://toolbox.example/app/org.example.skytiles"), opened.getData());
        // The click report is sent in the background, so poll until it arrives.
        TestServers.waitFor(() -> !clicks("org.example.skytiles").isEmpty());
        Map<String, String> report = clicks("org.example.skytiles").get(0);
        assertEquals("default#more_12", report.get("entry"));
        assertEquals("dk501", report.get("dataKey"));
    }

    @Test
    public void anAppInstalledSinceTheListShowedIsLaunched() throws Exception {
        ToolTopicActivity page = TopicPageTest.open(12);
        ListView list = rows(page);
        ComponentName main = new ComponentName("org.example.wordgarden", "org.example.wordgarden.Main");
        // Registering the activity with a MAIN and LAUNCHER filter makes the package look
        // installed and launchable.
        shadowOf(page.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(page.getPackageManager()).addIntentFilterForActivity(main, launcher);
        PackageUtils.release(page);

        click(list, "Word Garden");

        assertEquals(main, shadowOf(page).getNextStartedActivity().getComponent());
    }

    @Test
    @Config(shadows = LoadingWebView.class)
    public void aStoreItemFollowsItsRedirectToThePlayStore() throws Exception {
        // The static field is reset so that a WebView from an earlier test is not taken as this
        // one.
        LoadingWebView.last = null;
        // The store package is installed, so a store item can be handed to it.
        TabbedToolboxTest.install("com.android.vending");
        ToolTopicActivity page = TopicPageTest.open(12);
        ListView list = rows(page);
        click(list, "Rally Cup");
        TestServers.waitFor(() -> LoadingWebView.last != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // What the WebView does: load the item's link and hand on the redirect's target.
        WebView webView = LoadingWebView.last;
        // Fetches the loaded URL without following redirects, to read the 302's Location header.
        HttpURLConnection conn = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        conn.setInstanceFollowRedirects(false);
        assertEquals(302, conn.getResponseCode());
        // Passes the target to the page's WebViewClient, as the WebView would.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, conn.getHeaderField("Location"));

        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=org.example.rallycup"), opened.getData());
        // The intent is aimed at that package.
        assertEquals("com.android.vending", opened.getPackage());
        // The progress dialog closes once the store is opened.
        TestServers.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Keeps the last WebView that loaded a URL. */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        /**
         * Static and shared across tests; each test that uses it resets it first.
         */
        static WebView last;
        @RealObject
        WebView self;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            // Recorded after the real load, so a waiting test only sees a WebView once it has
            // loaded.
            last = self;
        }
    }

    static ListView rows(ToolTopicActivity page) throws Exception {
        ListView list = TopicPageTest.list(page);
        // Waits until five rows are shown.
        TabbedToolboxTest.waitForRows(list, 5);
        return list;
    }

    /** Clicks the row of the app named name, as a tap on it does. */
    public static void click(ListView list, String name) {
        // Header views take the first positions, so the header count is added to the app's index
        // among the row names.
        int position = list.getHeaderViewsCount() + TabbedToolboxTest.names(list).indexOf(name);
        list.performItemClick(null, position, position);
    }

    /**
     * Click reports from the toolbox server, kept only when their pkg matches the package name.
     */
    static List<Map<String, String>> clicks(String packageName) throws Exception {
        List<Map<String, String>> clicks = TestServers.toolbox().reportsOfType("click");
        clicks.removeIf(r -> !packageName.equals(r.get("pkg")));
        return clicks;
    }
}
