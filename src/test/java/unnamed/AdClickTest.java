package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obderen.sdk.AdSdkExample;
import com.obderen.sdk.BannerAdSize;
import com.obderen.sdk.DisplayBannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import support.TestServers;

@RunWith(RobolectricTestRunner.class)
public class AdClickTest {

    @Test
    public void marketLinksOpenTheStoreOtherHostsTheBrowser() throws Exception {
        TestServers.ads();
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(DisplayBannerActivity.class,
                AdSdkExample.banner(app, BannerAdSize.SIZE_320x50)).setup().get();
        WebView page = AdCacheTest.adPage(activity);
        TestServers.waitFor(() -> shadowOf(page).getLastLoadData().data != null);
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(shadowOf(page).getLastLoadData().data);
        assertTrue(link.find());
        WebViewClient client = shadowOf(page).getWebViewClient();
        WebView clickView = ReflectionHelpers.getField(client, "dspWebView");

        assertTrue(client.shouldOverrideUrlLoading(page, "market://details?id=com.example.notebox"));
        assertEquals("market://details?id=com.example.notebox",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // the ad's own link goes through the ad server's click page, which sends it to the store
        assertTrue(client.shouldOverrideUrlLoading(page, link.group(1).replace("&amp;", "&")));
        load(clickView);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
                .matches("market://details\\?id=com\\.example\\.\\w+&referrer=OBDEREN\\d+"));

        String otherHost = "http://127.0.0.1:8910/appwall/";
        assertTrue(client.shouldOverrideUrlLoading(page, otherHost));
        load(clickView);
        assertEquals(otherHost, shadowOf(activity).getNextStartedActivity().getDataString());

        // a link to the host of the page shown stays in the page
        client.onPageFinished(page, otherHost);
        assertFalse(client.shouldOverrideUrlLoading(page, otherHost + "?page=2"));
        // a link without a host, such as a mail link, is taken like one to another host
        assertTrue(client.shouldOverrideUrlLoading(page, "mailto:help@example.com"));
    }

    /** What the WebView does with the URL it was told to load: a redirect goes to its client first. */
    private static void load(WebView view) throws Exception {
        String url = shadowOf(view).getLastLoadedUrl();
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, url, null);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        connection.setInstanceFollowRedirects(false);
        String location = connection.getHeaderField("Location");
        if (location != null) {
            client.shouldOverrideUrlLoading(view, location);
        }
        client.onPageFinished(view, url);
    }
}
