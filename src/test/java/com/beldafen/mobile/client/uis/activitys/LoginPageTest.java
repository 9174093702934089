/*
 * Drives a game page in PlayActivity through its sign-in flow. The game's WebViewClient hands a
 * sign-in link to a new WebViewActivity, whose JavaScript bridges pass a message back, and
 * PlayActivity then loads that message into the game as a javascript: URL. setUp runs before each
 * test: it opens game 101 on Wi-Fi and keeps the game's WebView, which both tests use.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.dugame.mobile.app.R;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;
import support.TestServers;
import unnamed.MessageData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A whitelisted sign-in page opens in WebViewActivity and hands its message back to the game page. */
@RunWith(RobolectricTestRunner.class)
public class LoginPageTest {

    /**
     * The game screen and its WebView, set fresh by setUp before each test.
     */
    private PlayActivity play;
    private WebView game;

    @Rule
    public final TestRule appData = TestServers.freshAppData();

    @Before
    public void setUp() throws Exception {
        TestServers.start();
        // Wi-Fi is set before the game opens, so the screen's network check sees it.
        TestServers.network(ConnectivityManager.TYPE_WIFI);
        play = PlayGameTest.play(TestServers.game("101"));
        // The page is loaded after setup returns, so the WebView is taken only once it has been
        // given a URL.
        TestServers.waitFor(() -> PlayGameTest.loadedUrl(play) != null);
        game = (WebView) play.findViewById(R.id.webview);
    }

    /** What the stand-in's page, once signed in, posts to its opener (its script's argument). */
    private static String signedInMessage(String user) throws Exception {
        try (InputStream in = new URL("http://games.example/startauth/done?game=101&user=" + user).openStream()) {
            // The non-greedy group takes the first double-quoted literal passed to
            // opener.postMessage. Gson then reads it as a JSON string, undoing its escapes, so the
            // value is the text the page would post.
            Matcher m = Pattern.compile("opener\\.postMessage\\((\".*?\"), location\\.href\\)")
                    .matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(m.find());
            return new Gson().fromJson(m.group(1), String.class);
        }
    }

    @Test
    public void signInPageHandsMessageToGame() throws Exception {
        String url = "http://games.example/startauth?game=101";
        // The game page's sign-in link.
        assertTrue(shadowOf(game).getWebViewClient().shouldOverrideUrlLoading(game, url));
        // A true return above means the link was taken over, and the intent it started is used
        // here to build the sign-in page.
        Intent next = shadowOf(play).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        WebView pageView = (WebView) page.findViewById(R.id.webview);
        // The sign-in page loads the same URL the game's link asked for.
        assertEquals(url, shadowOf(pageView).getLastLoadedUrl());
        // The page's script runs, so it can reach the bridges below.
        assertTrue(pageView.getSettings().getJavaScriptEnabled());

        // The message is what the done page for user ann posts, so the bridges below receive the
        // page's own text.
        String message = signedInMessage("ann");
        ((WebViewActivity.PostMessageToOpenerInterface) shadowOf(pageView).getJavascriptInterface("opener")).postMessage(message, url);
        ((WebViewActivity.MyXWalkViewInterface) shadowOf(pageView).getJavascriptInterface("beldafen")).close();
        // The close call on the beldafen bridge finishes the sign-in page.
        assertTrue(page.isFinishing());
        assertTrue(message.contains("\"user\":\"ann\""));
        // The message reaches the game unchanged, wrapped in single quotes as the data field of
        // window.beldafenLogin.
        assertEquals("javascript:(function() { window.beldafenLogin({data:'" + message + "'}) })();",
                PlayGameTest.loadedUrl(play));
    }

    /** Other links stay in the game's view; a quote or backslash in the message cannot end the script's string. */
    @Test
    public void otherLinksStayAndMessageIsEscaped() throws Exception {
        // False lets the game's WebView load the help page itself, so no activity is started.
        assertFalse(shadowOf(game).getWebViewClient().shouldOverrideUrlLoading(game, "http://games.example/help.html"));
        assertNull(shadowOf(play).getNextStartedActivity());

        // The Java literal is o'neil followed by one backslash, posted straight on EventBus
        // without going through a sign-in page.
        EventBus.getDefault().post(new MessageData("postMessage", "o'neil\\"));
        // Each quote becomes \' and each backslash becomes \\, so o'neil\ turns into o\'neil\\ and
        // the single-quoted JS string ends only where the script closes it.
        assertEquals("javascript:(function() { window.beldafenLogin({data:'o\\'neil\\\\'}) })();", PlayGameTest.loadedUrl(play));
    }
}
