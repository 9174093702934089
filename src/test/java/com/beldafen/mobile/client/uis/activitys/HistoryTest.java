/*
 * Fills the game history through the history DAO and drives HistoryActivity. Opened from the home
 * tab's more link, the list shows games newest first. Edit mode adds checkboxes, and delete asks
 * through a dialog before removing rows from both the list and the DAO. The second test covers
 * delete with nothing selected, a cancelled dialog, and a select-all delete that ends in the empty
 * view and a null getAll.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beldafen.mobile.client.beans.H5GameBean;
import com.dugame.mobile.app.R;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.TestServers;
import unnamed.DaoManager;
import unnamed.H5GameCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Rule
    public final TestRule appData = TestServers.freshAppData();

    @BeforeClass
    public static void servers() throws Exception {
        TestServers.start();
    }

    /** "More" on the home's recent row lists the played games; one is selected and deleted. */
    @Test
    public void playedGamesListedAndOneDeleted() throws Exception {
        ActivityController<MainTabsActivity> controller = Robolectric.buildActivity(MainTabsActivity.class).setup();
        play("101", "102", "103");
        // Waits until the game cache holds all three saved games.
        TestServers.waitFor(() -> H5GameCache.getInstance().getGameList().size() == 3);
        // Pausing and resuming runs the activity's resume path again after the games are saved,
        // before More is tapped.
        MainTabsActivity tabs = controller.pause().resume().get();
        tabs.findViewById(R.id.recent_more_link).performClick();
        Intent next = shadowOf(tabs).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), next.getComponent().getClassName());

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, next).setup().get();
        ListView list = (ListView) history.findViewById(R.id.listview);
        TestServers.waitFor(() -> list.getChildCount() == 3);
        assertEquals("Color Match", title(list, 0));
        history.findViewById(R.id.btn_edit).performClick();
        assertEquals(View.VISIBLE, history.findViewById(R.id.edit_layout).getVisibility());
        // Each row's checkbox appears only after edit mode is laid out, so it is waited for before
        // the click selects the row.
        TestServers.waitFor(() -> list.getChildAt(1).findViewById(R.id.checkbox).getVisibility() == View.VISIBLE);
        list.getChildAt(1).performClick();
        TextView delete = (TextView) history.findViewById(R.id.delete);
        // The label counts the selected rows: one click gives Delete (1).
        assertEquals("Delete (1)", delete.getText().toString());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        // Rows leave the list after the confirm click has returned, so the count is waited for;
        // row 1 is then the oldest game, 101.
        TestServers.waitFor(() -> list.getChildCount() == 2);
        assertEquals("Block Drop", title(list, 1));
        // Its score of 8.6 out of 10 on five stars.
        assertEquals(4.5f, ((RatingBar) list.getChildAt(1).findViewById(R.id.ratingbar)).getRating(), 0f);
        // The DAO also holds only the two remaining games.
        assertEquals(2, DaoManager.getInstance().getGameHistoryDao().getAll().size());
    }

    /** Delete with nothing selected only says so; a cancelled delete keeps all; deleting all empties. */
    @Test
    public void deleteNoneCancelledAndAll() throws Exception {
        play("104", "105");
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.listview);
        TestServers.waitFor(() -> list.getChildCount() == 2);
        history.findViewById(R.id.btn_edit).performClick();
        View delete = history.findViewById(R.id.delete);
        delete.performClick();
        // With nothing selected the screen shows a toast and no dialog, so the latest dialog is
        // still null.
        assertEquals("Nothing selected", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        history.findViewById(R.id.checkall).performClick();
        delete.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertEquals(2, DaoManager.getInstance().getGameHistoryDao().getAll().size());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        TestServers.waitFor(() -> history.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals("Nothing here yet", ((TextView) history.findViewById(R.id.error_text)).getText().toString());
        // With every row deleted, getAll returns null rather than an empty list.
        assertNull(DaoManager.getInstance().getGameHistoryDao().getAll());
    }

    /** The games are played one after another, as PlayActivity records them. */
    private static void play(String... ids) throws Exception {
        for (String id : ids) {
            H5GameBean game = TestServers.game(id);
            DaoManager.getInstance().getGameHistoryDao().save(game);
            // The 5 ms pause separates the saves in time; the list shows the last one played
            // first.
            Thread.sleep(5);
        }
    }

    private static String title(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.title)).getText().toString();
    }
}
