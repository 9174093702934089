/*
 * Opens games in PlayActivity the way the app does and checks what follows: the URL the WebView
 * gets, the history row, the ad slots, the loading mask, the WebView's lifecycle, the beldafen
 * JavaScript bridge and the mobile-data prompt. LoginPageTest shares play() and loadedUrl(), and
 * bridge() fetches the JavaScript interface the page's own script calls. Each test sets its
 * network type before opening a game, because Wi-Fi loads at once while mobile data brings up the
 * prompt.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.beans.H5GameListBean;
import com.beldafen.mobile.client.webview.WebViewAdapter;
import com.dugame.mobile.app.R;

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
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import stubs.GameFilesServer;
import support.TestServers;
import unnamed.ConfigPrefs;
import unnamed.DaoManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A game page played in PlayActivity's WebView. */
@RunWith(RobolectricTestRunner.class)
public class PlayGameTest {

    @Rule
    public final TestRule appData = TestServers.freshAppData();

    @Before
    public void setUp() throws Exception {
        TestServers.start();
        // With the reminder on, opening a game on mobile data shows the prompt checked in the last
        // test.
        ConfigPrefs.getInstance().setNetRemind(true);
    }

    /** Opens the game as the app's own launch does. */
    public static PlayActivity play(H5GameBean bean) {
        // PlayActivity.launch starts the screen from the application context. Robolectric only
        // records that intent, so it is taken back and built with setup(), which runs create,
        // start and resume.
        PlayActivity.launch(RuntimeEnvironment.getApplication(), bean);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
    }

    public static String loadedUrl(PlayActivity play) {
        // Null until the WebView has been given a URL, which happens after setup returns, so
        // callers wait on it.
        return shadowOf((WebView) play.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void playsGamePageRecordsHistoryAndFillsAdSlot() throws Exception {
        TestServers.network(ConnectivityManager.TYPE_WIFI);
        PlayActivity play = play(TestServers.game("101"));
        TestServers.waitFor(() -> loadedUrl(play) != null);

        // Game 101 is Block Drop, and playing it saves a history row that reads back as the first
        // entry.
        assertEquals(GameFilesServer.playUrl("101"), loadedUrl(play));
        H5GameListBean history = DaoManager.getInstance().getGameHistoryDao().getAll();
        assertEquals("Block Drop", history.get(0).getName());
        // The Facebook slot under the mask gets no ad here, so the house banner takes it.
        ViewGroup slot = (ViewGroup) play.findViewById(R.id.facebook_ad);
        // Waits for the slot to hold exactly one child, an ImageView: the house banner.
        TestServers.waitFor(() -> slot.getChildCount() == 1 && slot.getChildAt(0) instanceof ImageView);
        slot.getChildAt(0).performClick();
        // Tapping the banner starts an intent whose data is its promo link.
        assertTrue(shadowOf(play).getNextStartedActivity().getDataString().startsWith("http://games.example/promo/"));
    }

    @Test
    public void loadingMaskWaitsForPageLoaded() throws Exception {
        TestServers.network(ConnectivityManager.TYPE_WIFI);
        PlayActivity play = play(TestServers.game("102"));
        TestServers.waitFor(() -> loadedUrl(play) != null);
        WebView web = (WebView) play.findViewById(R.id.webview);
        View mask = play.findViewById(R.id.loading_mask);

        // The bar follows the slower of the page and the 8 s animation; after both, a button to close the mask.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        // Eleven seconds runs past the 8 s animation, so the text shows the page's 60%, the slower
        // of the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("Loading 60%", ((TextView) play.findViewById(R.id.progress_text)).getText().toString());
        assertEquals(View.VISIBLE, mask.getVisibility());
        assertEquals(View.VISIBLE, play.findViewById(R.id.btn_hide_mask).getVisibility());
        // The page tells the JS bridge it has loaded.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        // The mask is checked only after pageLoaded, which goes through the same beldafen
        // interface the page's script calls.
        bridge(play).pageLoaded();
        assertEquals(View.GONE, mask.getVisibility());
    }

    /** The game view pauses and resumes with the screen, and is destroyed only with it. */
    @Test
    public void gameViewPausesResumesAndIsDestroyedWithTheScreen() throws Exception {
        TestServers.network(ConnectivityManager.TYPE_WIFI);
        PlayActivity.launch(RuntimeEnvironment.getApplication(), TestServers.game("101"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Unlike play(), this keeps the controller so the screen can be driven through pause,
        // resume, stop and destroy.
        ActivityController<PlayActivity> screen = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        TestServers.waitFor(() -> loadedUrl(screen.get()) != null);
        ShadowWebView web = shadowOf((WebView) screen.get().findViewById(R.id.webview));
        // setup() resumed the screen, which resumed the WebView without pausing it.
        assertTrue(web.wasOnResumeCalled());
        assertFalse(web.wasOnPauseCalled());

        // Pausing the screen pauses the WebView but does not destroy it.
        screen.pause();
        assertTrue(web.wasOnPauseCalled());
        assertFalse(web.wasDestroyCalled());
        screen.resume().pause().stop().destroy();
        // Resuming and the teardown neither go back nor reload the game page, and only destroy
        // ends the WebView.
        assertEquals(0, web.getGoBackInvocations());
        assertEquals(0, web.getReloadInvocations());
        assertTrue(web.wasDestroyCalled());
    }

    /**
     * Returns the object registered as the page's beldafen JavaScript interface, so tests call
     * what the game's script would call.
     */
    static WebViewAdapter.MyXWalkViewInterface bridge(PlayActivity play) {
        WebView web = (WebView) play.findViewById(R.id.webview);
        return (WebViewAdapter.MyXWalkViewInterface) shadowOf(web).getJavascriptInterface("beldafen");
    }

    @Test
    public void bridgeShowsExitAdThenCloses() throws Exception {
        TestServers.network(ConnectivityManager.TYPE_WIFI);
        PlayActivity play = play(TestServers.game("104"));
        ViewGroup slot = (ViewGroup) play.findViewById(R.id.houtie_ad);
        // Game 104 fills the houtie slot with one banner image before the exit ad is asked for.
        TestServers.waitFor(() -> slot.getChildCount() == 1 && slot.getChildAt(0) instanceof ImageView);
        // getAppInfo returns JSON text, here reporting the Wi-Fi set above.
        assertTrue(bridge(play).getAppInfo().contains("\"isWifi\":true"));

        bridge(play).showAd("{}");
        TextView timer = (TextView) play.findViewById(R.id.houtie_ad_timer);
        assertEquals(View.VISIBLE, play.findViewById(R.id.houtie).getVisibility());
        // The timer starts at 3, and a click before it runs out leaves the ad showing.
        assertEquals("3", timer.getText().toString());
        timer.performClick();
        assertEquals(View.VISIBLE, play.findViewById(R.id.houtie).getVisibility());
        // Five seconds passes the three-second countdown, after which a click hides the ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        timer.performClick();
        assertEquals(View.GONE, play.findViewById(R.id.houtie).getVisibility());
        // Closing through the bridge finishes the screen.
        bridge(play).close();
        assertTrue(play.isFinishing());
    }

    @Test
    public void mobileDataPromptRefusedClosesGame() throws Exception {
        // Mobile data, with the reminder turned on in setUp, brings up the prompt dialog.
        TestServers.network(ConnectivityManager.TYPE_MOBILE);
        H5GameBean bean = TestServers.game("103");
        PlayActivity play = play(bean);
        TestServers.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Refusing finishes the screen before any URL loads or any history row is saved, and
        // getAll is expected to give null when there are none.
        prompt.findViewById(R.id.cancel_btn).performClick();
        assertTrue(play.isFinishing());
        assertNull(loadedUrl(play));
        assertNull(DaoManager.getInstance().getGameHistoryDao().getAll());

        // Agreeing plays the game, and the prompt is not asked again.
        PlayActivity again = play(bean);
        // Each opening shows its own dialog, so the wait is for one other than the refused prompt.
        TestServers.waitFor(() -> ShadowDialog.getLatestDialog() != prompt);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        // Agreeing loads the game's URL at once, so it is read without waiting.
        assertEquals(GameFilesServer.playUrl("103"), loadedUrl(again));
        PlayActivity third = play(bean);
        TestServers.waitFor(() -> loadedUrl(third) != null);
        // The latest dialog is still the second one, already dismissed, so the third opening asked
        // nothing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
