/*
 * Opens InfoActivity for the game in its intent and walks the page. Title, rating, size and intro
 * are filled from the stub server. A screenshot opens the full-screen viewer at its index, and
 * back closes it. Recommendations open details or play, the ad opens a topic, and play starts
 * PlayActivity. The second test opens the page with the server offline and checks that the list's
 * title and rating remain while the intro stays empty. The helper next consumes the next started
 * activity and asserts its class.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beldafen.mobile.client.beans.H5GameBean;
import com.dugame.mobile.app.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import support.TestServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameDetailsTest {

    @BeforeClass
    public static void servers() throws Exception {
        TestServers.start();
    }

    /** The page of a game: intro, stars, size, screenshots full screen, recommendations, ad, play. */
    @Test
    public void detailsOfAGame() throws Exception {
        H5GameBean game = TestServers.game("101");
        InfoActivity info = open(game);
        TestServers.waitFor(() -> text(info, R.id.game_intro).startsWith("Stack the falling blocks"));
        assertEquals("Block Drop", text(info, R.id.game_title));
        // The rating bar shows 4.5 stars, and a delta of 0 demands that exact value.
        assertEquals(4.5f, ((RatingBar) info.findViewById(R.id.rating_bar)).getRating(), 0f);
        assertEquals(game.fileSize, text(info, R.id.filesize));
        assertEquals("Download", text(info, R.id.download));
        // Another game's download finishing leaves this one's button as it was.
        info.sendBroadcast(new Intent("BROADCAST_FINISH"));
        // Runs the broadcast's main-thread work before the button's text is read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download", text(info, R.id.download));

        RecyclerView shots = (RecyclerView) info.findViewById(R.id.screen_shots);
        TestServers.waitFor(() -> shots.getChildCount() == 3);
        shots.getChildAt(1).performClick();
        // 300 ms of main-looper time lets the viewer finish showing before its visibility is
        // checked; the same is done after back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View viewer = info.findViewById(R.id.large_pic_container);
        assertEquals(View.VISIBLE, viewer.getVisibility());
        assertEquals(1, ((ViewPager) info.findViewById(R.id.viewpager)).getCurrentItem());
        info.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, viewer.getVisibility());

        // Games sharing a tag: Color Match, Word Garden, Bubble Pop (played at once), Tank Duel.
        assertEquals("Tank Duel", ((TextView) info.findViewById(R.id.recent_played_4).findViewById(R.id.game_title)).getText());
        // The four recommendations fill slots 1 to 4, and slot 5 is not shown.
        assertNotEquals(View.VISIBLE, info.findViewById(R.id.recent_played_5).getVisibility());
        info.findViewById(R.id.recent_played_1).performClick();
        // Slot 1 opens another details page for game 103; slot 3 goes straight to PlayActivity
        // instead.
        assertEquals("103", next(info, InfoActivity.class).<H5GameBean>getParcelableExtra("gameBean").id);
        info.findViewById(R.id.recent_played_3).performClick();
        next(info, PlayActivity.class);

        info.findViewById(R.id.info_ad).performClick();
        Intent topic = next(info, CatalogDetailActivity.class);
        assertEquals("11", topic.getStringExtra("id"));
        assertEquals("Quick breaks", topic.getStringExtra("title"));
        info.findViewById(R.id.btn_play).performClick();
        assertEquals("101", ((H5GameBean) next(info, PlayActivity.class).getSerializableExtra("gameBean")).id);
    }

    /** Offline the page keeps what the list knew of the game, its stars on the same scale. */
    @Test
    public void offlineKeepsTheListsFields() throws Exception {
        H5GameBean game = TestServers.game("104");
        InfoActivity info;
        try {
            TestServers.offline(true);
            info = open(game);
            // The sleep and the no-op wait give the failing request time to finish while offline;
            // finally turns the server back on for later tests even if opening throws.
            Thread.sleep(500);
            TestServers.waitFor(() -> true);
        } finally {
            TestServers.offline(false);
        }
        assertEquals("Space Blaster", text(info, R.id.game_title));
        assertEquals(4.5f, ((RatingBar) info.findViewById(R.id.rating_bar)).getRating(), 0f);
        // The intro comes only from the server's details, so offline it stays empty.
        assertEquals("", text(info, R.id.game_intro));
    }

    private static InfoActivity open(H5GameBean game) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class)
                .putExtra("gameBean", (Parcelable) game);
        return Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
    }

    private static Intent next(InfoActivity info, Class<?> activity) {
        Intent intent = shadowOf(info).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(InfoActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }
}
