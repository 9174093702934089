/*
 * Checks that the app wall activities show the wall named by appwall.url in the SDK's config
 * resource, either by loading that URL or by loading kept markup with the URL as its base, and
 * that the panel closes when its close control is clicked.
 */
package com.obderen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class AppWallTest {

    @Test
    public void showsTheWallFromItsUrlOrKeptMarkup() throws Exception {
        Properties settings = new Properties();
        // The config file has to be on the test classpath; if it is missing, the stream is null
        // and Properties.load fails before any activity is built.
        settings.load(getClass().getResourceAsStream("/com/obderen/config/ObderenConfig.properties"));
        String url = settings.getProperty("appwall.url");
        Application app = RuntimeEnvironment.getApplication();

        // With fullscreen false the panel activity loads the URL straight into its web view, so
        // the last URL the shadow recorded must equal it.
        DisplayAppWallActivity panel = Robolectric.buildActivity(DisplayAppWallActivity.class,
                AdSdkExample.appWall(app, url, false)).setup().get();
        assertEquals(url, shadowOf(panel.getContainer().getWebView()).getLastLoadedUrl());

        // Kept markup goes through loadDataWithBaseURL rather than loadUrl, so the check reads the
        // recorded data and base URL pair instead of the last loaded URL.
        DisplayFullscreenAppWallActivity full = Robolectric.buildActivity(DisplayFullscreenAppWallActivity.class,
                AdSdkExample.cachedAppWall(app, "<p>Star Cook</p>", url, true)).setup().get();
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(full.getContainer().getWebView()).getLastLoadDataWithBaseURL();
        assertEquals(url, page.baseUrl);
        assertEquals("<p>Star Cook</p>", page.data);

        // The last child of the frame with id 1 acts as the close control, and a click on it
        // finishes the panel.
        ViewGroup frame = panel.findViewById(1);
        frame.getChildAt(frame.getChildCount() - 1).performClick();
        assertTrue(panel.isFinishing());
    }
}
