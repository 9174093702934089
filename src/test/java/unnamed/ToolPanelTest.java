/*
 * Opens games in PlayActivity through PlayGameTest.play, waits for the tool panel's like button,
 * and checks liking and sharing. Liking is checked three ways: the button text, the server's like
 * count and the local like record from DaoManager. Sharing is checked through the activities and
 * dialogs the panel starts: a chooser for Twitter, and for Facebook the SDK's LoginActivity, whose
 * result is fed back by hand before the feed dialog appears. setUp must start the servers and set
 * the network before any activity is built.
 */
package unnamed;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.beldafen.mobile.client.uis.activitys.PlayActivity;
import com.beldafen.mobile.client.uis.activitys.PlayGameTest;
import com.dugame.mobile.app.R;
import com.facebook.LoginActivity;
import com.facebook.Session;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;
import support.TestServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tool panel over a playing game: like and share (its download button: DownloadGamesTest). */
@RunWith(RobolectricTestRunner.class)
public class ToolPanelTest {

    private StubServer server;

    @Rule
    public final TestRule appData = TestServers.freshAppData();

    @Before
    public void setUp() throws Exception {
        server = TestServers.start();
        TestServers.network(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * The panel is built after the activity starts, so findViewById gives null until then; the
     * share tests call this only to wait for the panel.
     */
    private static Button likeButton(PlayActivity play) throws Exception {
        TestServers.waitFor(() -> play.findViewById(R.id.like) != null);
        return (Button) play.findViewById(R.id.like);
    }

    @Test
    public void likeCountsOnceAndIsKept() throws Exception {
        // The count is read from the server rather than assumed, so the test holds for any
        // starting count: with 7, the button reads "Like (7)" and then "Liked (8)".
        int before = server.gameApi.likes("101");
        Button like = likeButton(PlayGameTest.play(TestServers.game("101")));
        TestServers.waitFor(() -> like.getText().toString().equals("Like (" + before + ")"));

        // The second click must not add a like: both the text and the server count rise by one
        // only.
        like.performClick();
        like.performClick();
        assertEquals("Liked (" + (before + 1) + ")", like.getText().toString());
        // The record is written after the click, not within it, so the test waits for it before
        // reopening the game.
        TestServers.waitFor(() -> DaoManager.getInstance().getLikeDao().isLiked("101"));
        assertEquals(before + 1, server.gameApi.likes("101"));

        // A new PlayActivity for the same game shows "Liked" with the raised count, from the kept
        // record.
        Button again = likeButton(PlayGameTest.play(TestServers.game("101")));
        TestServers.waitFor(() -> again.getText().toString().equals("Liked (" + (before + 1) + ")"));
    }

    @Test
    public void gameOpenedWithoutLikeStaysUnliked() throws Exception {
        int count = server.gameApi.likes("105");
        Button like = likeButton(PlayGameTest.play(TestServers.game("105")));
        TestServers.waitFor(() -> like.getText().toString().equals("Like (" + count + ")"));
        // Opening a game without clicking must leave no like record.
        assertFalse(DaoManager.getInstance().getLikeDao().isLiked("105"));
    }

    @Test
    public void sharesToTwitter() throws Exception {
        PlayActivity play = PlayGameTest.play(TestServers.game("102"));
        likeButton(play);
        play.findViewById(R.id.twitter).performClick();
        // The panel starts a chooser, and the text to send sits in the intent it wraps: the game's
        // name followed by its play URL.
        Intent chooser = shadowOf(play).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I am playing Pixel Runner, come and play with me! http://games.example/play/102/index.html",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The Facebook SDK's own path: its sign-in page, then its feed dialog; both pages answer as Facebook's would. */
    @Test
    public void sharesToFacebookAfterSignIn() throws Exception {
        // Without a session the panel must go through sign-in rather than reuse one left by
        // another test.
        Session.setActiveSession(null);
        PlayActivity play = PlayGameTest.play(TestServers.game("102"));
        likeButton(play);
        play.findViewById(R.id.facebook).performClick();
        Intent loginRequest = shadowOf(play).getNextStartedActivity();
        // LoginActivity is built from the very intent the panel started, as the system would start
        // it for a result.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, loginRequest);
        // As the system tells an activity started for a result, and grants the manifest's INTERNET at install.
        shadowOf(controller.get()).setCallingPackage(play.getPackageName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        LoginActivity login = controller.setup().get();
        WebView page = webIn(ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://m.facebook.com/v2.2/dialog/oauth?"));
        // A success redirect carrying a token ends the sign-in; the login activity then holds a
        // result code and intent.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fbconnect://success#access_token=TOKEN&expires_in=3600");
        // Handing that result back to PlayActivity is what leads it on to the feed dialog.
        shadowOf(play).receiveResult(loginRequest, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        // The feed dialog is told apart from the sign-in dialog by holding a different WebView.
        TestServers.waitFor(() -> webIn(ShadowDialog.getLatestDialog()) != page);
        WebView feed = webIn(ShadowDialog.getLatestDialog());
        Uri url = Uri.parse(shadowOf(feed).getLastLoadedUrl());
        assertEquals("/v2.2/dialog/feed", url.getPath());
        assertEquals("Pixel Runner", url.getQueryParameter("name"));
        assertEquals("http://games.example/play/102/index.html", url.getQueryParameter("link"));
        // The success redirect with a post id is what makes the panel show its toast.
        shadowOf(feed).getWebViewClient().shouldOverrideUrlLoading(feed, "fbconnect://success?post_id=1_2");
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
    }

    private static WebView webIn(Dialog dialog) {
        return webIn(dialog.getWindow().getDecorView());
    }

    /**
     * Searches depth first in child order and returns the first WebView found, or null when the
     * tree holds none.
     */
    private static WebView webIn(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView web = webIn(((ViewGroup) view).getChildAt(i));
                if (web != null) {
                    return web;
                }
            }
        }
        return null;
    }
}
