package com.obderen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.ViewGroup;

import org.apache.http.entity.BasicHttpEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import support.TestServers;
import unnamed.AdParameters;
import unnamed.BannerAd;
import unnamed.HttpFetcher;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    @Test
    public void showsGivenOrFetchedAdInAPanelThatCloses() throws Exception {
        TestServers.ads();
        Application app = RuntimeEnvironment.getApplication();
        DisplayBannerActivity given = Robolectric.buildActivity(DisplayBannerActivity.class,
                AdSdkExample.banner(app, "<b>Our own ad</b>", BannerAdSize.SIZE_300x250)).setup().get();
        assertEquals("<b>Our own ad</b>", shadowOf(given.webView).getLastLoadData().data);

        DisplayBannerActivity fetched = Robolectric.buildActivity(DisplayBannerActivity.class,
                AdSdkExample.banner(app, BannerAdSize.SIZE_320x50)).setup().get();
        // The fetch finishes off the main thread, so this idles the main looper until data
        // arrives, for up to ten seconds.
        TestServers.waitFor(() -> shadowOf(fetched.webView).getLastLoadData().data != null);
        String page = shadowOf(fetched.webView).getLastLoadData().data;
        // The size reaches the page as inline CSS; the page itself is the failure message, so a
        // mismatch prints it.
        assertTrue(page, page.contains("<script") && page.contains("width:320px;height:50px"));

        ViewGroup panel = fetched.findViewById(1);
        panel.getChildAt(panel.getChildCount() - 1).performClick();
        assertTrue(fetched.isFinishing());
    }

    @Test
    public void parametersEditedAndPassedBackAreKept() {
        BannerAd ad = new BannerAd(true);
        AdParameters parameters = ad.getAdParameters();
        parameters.getUserParams().put("age", "30");
        // The edited object is passed back through the setter, and the rebuilt user query string
        // must still hold the entry.
        ad.setAdParameters(parameters);
        assertEquals("age=30", ad.getAdParameters().buildUserQueryString());
    }

    @Test
    public void fetchedTextKeepsItsLetters() throws Exception {
        // 4092 x's plus "Caf" take 4095 bytes, so the two UTF-8 bytes of é sit at offsets 4095 and
        // 4096, across a 4096-byte boundary.
        String page = "x".repeat(4092) + "Caf\u00e9";
        assertEquals(page, read(page.getBytes(StandardCharsets.UTF_8), "text/javascript; charset=utf-8"));
        // In ISO-8859-1, é is one byte that is invalid as UTF-8, so the read must follow the
        // charset in the content type.
        assertEquals("Caf\u00e9", read("Caf\u00e9".getBytes(StandardCharsets.ISO_8859_1), "text/javascript; charset=ISO-8859-1"));
    }

    private static String read(byte[] body, String type) throws Exception {
        BasicHttpEntity entity = new BasicHttpEntity();
        entity.setContent(new ByteArrayInputStream(body));
        entity.setContentType(type);
        return new HttpFetcher().readEntity(entity);
    }
}
