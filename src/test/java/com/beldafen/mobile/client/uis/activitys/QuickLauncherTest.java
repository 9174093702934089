/*
 * Fills the app's game history, download records and shortcut rows, then opens FloatWindowActivity
 * and reads the titles of its eight places in order. played() saves history, launcher() waits
 * until the first place shows, and titles() collects only visible places, so an empty place leaves
 * no gap. The tests check the order: downloads first, then history newest first, then shortcuts,
 * with repeats dropped and eight at most. They also check that a tap starts PlayActivity and
 * finishes the launcher.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.db.DBContentProvider;
import com.dugame.mobile.app.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import support.TestServers;
import unnamed.DaoManager;
import unnamed.GameDownloadTask;
import unnamed.GameRecordDao;
import unnamed.TaskInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The quick launcher's eight places, filled from downloads, history and shortcuts; a tap plays. */
@RunWith(RobolectricTestRunner.class)
public class QuickLauncherTest {

    /**
     * The eight places in screen order, which is the order titles() reads them.
     */
    private static final int[] PLACES = {R.id.game01, R.id.game02, R.id.game03, R.id.game04,
            R.id.game05, R.id.game06, R.id.game07, R.id.game08};

    @Rule
    public final TestRule appData = TestServers.freshAppData();

    @Before
    public void setUp() throws Exception {
        TestServers.start();
    }

    private static void played(String... ids) throws Exception {
        for (String id : ids) {
            DaoManager.getInstance().getGameHistoryDao().save(TestServers.game(id));
            // The pause spaces the saves apart in time, and the tests expect history listed newest
            // first.
            Thread.sleep(5);
        }
    }

    private static FloatWindowActivity launcher() throws Exception {
        FloatWindowActivity launcher = Robolectric.buildActivity(FloatWindowActivity.class).setup().get();
        // The places fill after setup returns, so the first one showing means the list has
        // arrived.
        TestServers.waitFor(() -> launcher.findViewById(R.id.game01).getVisibility() == View.VISIBLE);
        return launcher;
    }

    private static List<String> titles(FloatWindowActivity launcher) {
        List<String> titles = new ArrayList<String>();
        for (int place : PLACES) {
            View view = launcher.findViewById(place);
            // Hidden places are skipped, so the list holds only filled places.
            if (view.getVisibility() == View.VISIBLE) {
                titles.add(((TextView) view.findViewById(R.id.title)).getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void listsPlayedGamesAndPlaysOne() throws Exception {
        played("101", "102", "103");
        FloatWindowActivity launcher = launcher();
        // Games 101, 102 and 103 come back newest first: 103 Color Match, 102 Pixel Runner, 101
        // Block Drop.
        assertEquals(List.of("Color Match", "Pixel Runner", "Block Drop"), titles(launcher));

        launcher.findViewById(R.id.game02).performClick();
        Intent play = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        // The tapped second place is game 102, passed on as the gameBean extra.
        assertEquals("102", ((H5GameBean) play.getSerializableExtra("gameBean")).getId());
        assertTrue(launcher.isFinishing());
    }

    /** Downloads come first, then history and shortcuts without repeats, eight at most. */
    @Test
    public void downloadsFirstNoRepeatsAtMostEight() throws Exception {
        TaskInfo info = new TaskInfo("task-104");
        // A finished download task for game 104, whose record places that game ahead of history.
        info.setState(TaskInfo.TaskState.FINISHED);
        GameRecordDao records = DaoManager.getInstance().getGameRecordDao();
        records.insertRecord(new GameDownloadTask("http://games.example/zip/104.zip", "/sdcard/104.zip", info, null, TestServers.game("104")));
        // Trace: 104 Space Blaster comes from downloads. History follows newest first, 107, 106,
        // 105, 103, 102 and 101, with 104 skipped as a repeat. Shortcut 108 then makes eight, so
        // 109 is left out.
        played("101", "102", "103", "104", "105", "106", "107");
        for (String id : new String[] {"108", "109"}) {
            ContentValues row = new ContentValues();
            row.put("gid", id);
            row.put("title", "Shortcut " + id);
            // orderk is the shortcut's order key, here set from its id.
            row.put("orderk", Integer.parseInt(id));
            RuntimeEnvironment.getApplication().getContentResolver().insert(DBContentProvider.shortcutUri, row);
        }

        assertEquals(List.of("Space Blaster", "Tank Duel", "Bubble Pop", "Word Garden", "Color Match", "Pixel Runner",
                "Block Drop", "Shortcut 108"), titles(launcher()));
    }
}
