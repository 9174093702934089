/*
 * Robolectric tests that drive game downloads end to end against a local HTTP stub. Each test
 * starts a download from the play screen's tool panel and polls until the task reaches the
 * finished map, then checks the files on disk, the download tab's rows, its edit and delete mode,
 * and how broken zips, failing hosts, partial files and mobile data are handled. setUp starts the
 * servers, mounts storage, reports Wi-Fi and sets the two download preferences. It then waits for
 * the app's start-up queue to drain before any test runs. The public static helpers tapDownload
 * and waitFinished are there for other test classes to reuse.
 */
package unnamed;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.receiver.NetStateReceiver;
import com.beldafen.mobile.client.uis.activitys.MainTabsActivity;
import com.beldafen.mobile.client.uis.activitys.PlayActivity;
import com.beldafen.mobile.client.uis.activitys.PlayGameTest;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import stubs.GameFilesServer;
import stubs.StubServer;
import support.TestServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Games downloaded from the tool panel, listed in the download tab, played from disk, deleted. */
@RunWith(RobolectricTestRunner.class)
public class DownloadGamesTest {

    /**
     * Kept so that tests can register extra hosts on it and count the requests those hosts
     * received.
     */
    private StubServer server;

    @Rule
    public final TestRule appData = TestServers.freshAppData();

    @Before
    public void setUp() throws Exception {
        server = TestServers.start();
        TestServers.mountStorage();
        TestServers.network(ConnectivityManager.TYPE_WIFI);
        // Starts with downloadRemind off. The mobile-data test turns it on as the step that lets a
        // waiting download resume on mobile data.
        ConfigPrefs.getInstance().setDownloadRemind(false);
        // With auto shortcuts on, a finished download broadcasts an install-shortcut intent, which
        // the first test looks for.
        ConfigPrefs.getInstance().setAutoCreateShortcut(true);
        // The app's start-up task reloads the download lists from the database: it ends before a
        // download starts, as it does on a phone long before the user taps one.
        TaskQueue startUp = ReflectionHelpers.getStaticField(BackgroundTask.class, "taskQueue");
        // The queue's private pending list and running set are read by reflection, under the
        // queue's own lock, because a background thread changes them. The queue counts as drained
        // only when both are empty.
        TestServers.waitFor(() -> {
            synchronized (startUp) {
                return ReflectionHelpers.<List<?>>getField(startUp, "pending").isEmpty()
                        && ReflectionHelpers.<Set<?>>getField(startUp, "running").isEmpty();
            }
        });
    }

    /** Taps the tool panel's download button over the playing game. */
    public static PlayActivity tapDownload(H5GameBean bean) throws Exception {
        // The download button may not exist right after the game opens, so wait until findViewById
        // finds it before clicking.
        PlayActivity play = PlayGameTest.play(bean);
        TestServers.waitFor(() -> play.findViewById(R.id.download) != null);
        play.findViewById(R.id.download).performClick();
        return play;
    }

    /** Until the download is unzipped and moved to the finished list. */
    public static void waitFinished(String id) throws Exception {
        // Tasks are keyed by DownloadConfig.toTaskId(id), not the raw id. Reaching this map does
        // not by itself mean the unzip worked: the broken-zip test waits here and then finds no
        // game folder.
        TestServers.waitFor(() -> TaskRegistry.finishedTasks.containsKey(DownloadConfig.toTaskId(id)));
    }

    /**
     * Switches the tab host by the tag held in the string resource, then waits until the download
     * fragment's list view has been attached.
     */
    private static ListView downloadTab(MainTabsActivity tabs) throws Exception {
        ((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tabs.getString(R.string.tab_id_download));
        TestServers.waitFor(() -> tabs.findViewById(R.id.listview) != null);
        return (ListView) tabs.findViewById(R.id.listview);
    }

    @Test
    public void downloadsUnzipsListsAndPlaysFromDisk() throws Exception {
        ActivityController<MainTabsActivity> main = Robolectric.buildActivity(MainTabsActivity.class).setup();
        // The game opens over the main tabs.
        main.pause();
        H5GameBean bean = TestServers.game("101");
        tapDownload(bean);
        // The toast is the user's confirmation that a task was queued.
        assertEquals("Added to downloads", ShadowToast.getTextOfLatestToast());
        waitFinished("101");

        // A finished game is unzipped into gamesDir under a folder named by its id, with
        // index.html at its root.
        File page = new File(DownloadConfig.gamesDir, "101/index.html");
        // The page must be the stub's real game page for 101, read back as UTF-8.
        assertTrue(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8).contains("<h1 id=\"name\">Block Drop</h1>"));
        // The shortcut broadcast can arrive after the task finishes, so poll the application's
        // broadcast intents for one named after the game.
        TestServers.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(
                i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()) && "Block Drop".equals(i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME))));

        ListView list = downloadTab(main.resume().get());
        TestServers.waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Block Drop", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // A visible finish view marks the row as a completed download rather than one in progress.
        assertEquals(View.VISIBLE, row.findViewById(R.id.finish).getVisibility());

        PlayActivity play = PlayGameTest.play(bean);
        TestServers.waitFor(() -> PlayGameTest.loadedUrl(play) != null);
        assertEquals("file://localhost" + page.getPath(), PlayGameTest.loadedUrl(play));
    }

    @Test
    public void editSelectAllDelete() throws Exception {
        // Each download is waited for before the next starts, so both rows are finished when the
        // tab opens.
        tapDownload(TestServers.game("102"));
        waitFinished("102");
        tapDownload(TestServers.game("103"));
        waitFinished("103");
        // The activity is built after both downloads, so its list loads two rows.
        MainTabsActivity tabs = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
        ListView list = downloadTab(tabs);
        TestServers.waitFor(() -> list.getChildCount() == 2);

        tabs.findViewById(R.id.btn_edit).performClick();
        // Advances the main looper's clock by 100 ms so that work posted by edit mode runs before
        // the checkboxes are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.checkbox).getVisibility());
        // In edit mode a row click toggles its selection, and the delete label counts the selected
        // rows.
        list.getChildAt(0).performClick();
        TextView delete = (TextView) tabs.findViewById(R.id.delete);
        assertEquals("Delete (1)", delete.getText().toString());
        // Select-all brings the count to 2 and flips its own label to "Select none".
        tabs.findViewById(R.id.checkall).performClick();
        assertEquals("Delete (2)", delete.getText().toString());
        assertEquals("Select none", ((TextView) tabs.findViewById(R.id.checkalltext)).getText().toString());
        delete.performClick();
        // Delete only runs after the confirmation dialog's OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();

        // The list losing its adapter is the sign that every row has gone.
        TestServers.waitFor(() -> list.getAdapter() == null);
        assertEquals(View.GONE, tabs.findViewById(R.id.edit_layout).getVisibility());
        // Deleting removes the task, the database's finished records, the zip and the unzipped
        // folder. Game 103 is the one checked on disk.
        assertNull(DownloadManager.getInstance().getTask("102"));
        assertEquals(0, DaoManager.getInstance().getGameRecordDao().getFinishedGameList().size());
        assertFalse(new File(DownloadConfig.buildZipPath("103")).exists());
        assertFalse(new File(DownloadConfig.gamesDir, "103").exists());
    }

    /** A finish announced while the tab lists nothing, and a delete ending after the tab is left, keep the screen up. */
    @Test
    public void emptyListAndLeftTabOutliveTheirCallbacks() throws Exception {
        // An activity with nothing downloaded, so the download tab has no adapter.
        MainTabsActivity empty = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
        ListView none = downloadTab(empty);
        // A finish broadcast arrives with no rows listed. Idling runs the receiver, and the list
        // must still have no adapter, with no crash.
        empty.sendBroadcast(new Intent("BROADCAST_FINISH"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(none.getAdapter());

        tapDownload(TestServers.game("106"));
        waitFinished("106");
        MainTabsActivity tabs = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
        ListView list = downloadTab(tabs);
        TestServers.waitFor(() -> list.getChildCount() == 1);
        tabs.findViewById(R.id.btn_edit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.getChildAt(0).performClick();
        tabs.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        ((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tabs.getString(R.string.tab_id_home));
        // Runs the tab switch's fragment transactions now, so the download fragment's view is
        // already gone when the delete ends.
        tabs.getSupportFragmentManager().executePendingTransactions();
        TestServers.waitFor(() -> DownloadManager.getInstance().getTask("106") == null);
        // A fixed sleep, then a waitFor whose condition is already true, give a late callback from
        // the delete the chance to reach the activity before the tab is reopened.
        Thread.sleep(300);
        TestServers.waitFor(() -> true);
        // Reopening the tab shows an empty list.
        assertNull(downloadTab(tabs).getAdapter());
    }

    /** A zip that does not unzip is dropped when the game is opened, which then plays online. */
    @Test
    public void brokenZipIsDroppedAndGamePlaysOnline() throws Exception {
        // The host answers 200 with a body that is not a zip.
        server.register("broken.example", ex -> StubServer.send(ex, 200, "application/zip", "not a zip".getBytes(StandardCharsets.UTF_8)));
        H5GameBean bean = TestServers.game("104");
        bean.setDownloadUrl("http://broken.example/zip/104.zip");
        tapDownload(bean);
        // The task still ends in the finished map, but no game folder is created.
        waitFinished("104");
        assertFalse(new File(DownloadConfig.gamesDir, "104").exists());

        // Opening the game is what drops the broken download.
        PlayActivity play = PlayGameTest.play(bean);
        TestServers.waitFor(() -> PlayGameTest.loadedUrl(play) != null);
        // With nothing usable on disk the game loads its online URL from GameFilesServer.
        assertEquals(GameFilesServer.playUrl("104"), PlayGameTest.loadedUrl(play));
        assertNull(DownloadManager.getInstance().getTask("104"));
        // Both the task and the bad zip are gone after the game opens.
        assertFalse(new File(DownloadConfig.buildZipPath("104")).exists());
    }

    /** A zip host that keeps failing ends the download in error after five tries, not as cancelled. */
    @Test
    public void failingHostEndsTheDownloadInError() throws Exception {
        // Every request to this host gets a 500.
        server.register("down.example", ex -> StubServer.send(ex, 500, "text/plain", "down".getBytes(StandardCharsets.UTF_8)));
        H5GameBean bean = TestServers.game("107");
        bean.setDownloadUrl("http://down.example/zip/107.zip");
        tapDownload(bean);
        TestServers.waitFor(() -> DownloadManager.getInstance().getTask("107").getInfo().getState() == TaskInfo.TaskState.ERROR);
        // Exactly five requests means five tries, with no retries beyond that.
        assertEquals(5, server.requestsTo("down.example").size());
        // The error state is also announced by broadcast.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(
                i -> "BROADCAST_ERROR".equals(i.getAction())));
    }

    /** A partial zip resumes when the rest comes without a length (chunked), and is not taken as whole. */
    @Test
    public void partialZipResumesFromAnAnswerWithoutLength() throws Exception {
        // Builds the real zip for game 101 from the server's data, so the two halves join into a
        // valid archive.
        byte[] zip = server.gameFiles.zip(server.data.game("101"));
        File file = new File(DownloadConfig.buildZipPath("101"));
        file.getParentFile().mkdirs();
        // Leaves half the zip on disk. For a 1000-byte zip, that is bytes 0 to 499.
        Files.write(file.toPath(), Arrays.copyOf(zip, zip.length / 2));
        server.register("chunked.example", ex -> {
            // With com.sun.net.httpserver a response length of 0 means chunked encoding, so the
            // 206 reply carries no Content-Length. The body is the rest from offset length/2: for
            // 1001 bytes, 501 bytes starting at 500.
            ex.sendResponseHeaders(206, 0);
            ex.getResponseBody().write(zip, zip.length / 2, zip.length - zip.length / 2);
            ex.close();
        });
        H5GameBean bean = TestServers.game("101");
        bean.setDownloadUrl("http://chunked.example/zip/101.zip");
        tapDownload(bean);
        waitFinished("101");
        // The Range header must start at the bytes already on disk, for example "bytes=500-".
        assertEquals("bytes=" + zip.length / 2 + "-", server.requestsTo("chunked.example").get(0).header("Range"));
        // The unzipped page shows that the joined file was read as a whole zip and not taken as
        // complete too early.
        assertTrue(new File(DownloadConfig.gamesDir, "101/index.html").exists());
    }

    /**
     * On mobile data a download asks first: cancel adds nothing; "on Wi-Fi" adds it waiting, and a
     * change of mobile network resumes it only once downloads on mobile data are allowed.
     */
    @Test
    public void mobileDataDownloadRefusedOrLeftForWifi() throws Exception {
        TestServers.network(ConnectivityManager.TYPE_MOBILE);
        // The mobile-data dialog is still expected with netRemind off.
        ConfigPrefs.getInstance().setNetRemind(false);
        H5GameBean bean = TestServers.game("105");
        tapDownload(bean);
        assertEquals("Mobile data", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        // Cancel leaves no task behind.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        assertNull(DownloadManager.getInstance().getTask("105"));

        tapDownload(bean);
        // The neutral button is the "on Wi-Fi" choice, which adds the task without starting it.
        ShadowDialog.getLatestDialog().findViewById(R.id.neutral_btn).performClick();
        // The task is expected to stay TOSTART after the pause, with no start broadcast sent.
        Thread.sleep(300);
        TestServers.waitFor(() -> true);
        assertEquals(TaskInfo.TaskState.TOSTART, DownloadManager.getInstance().getTask("105").getInfo().getState());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().noneMatch(
                i -> "BROADCAST_START".equals(i.getAction())));
        NetStateReceiver receiver = new NetStateReceiver();
        // A connectivity change while downloadRemind is off must not start the download, so no zip
        // file appears.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Thread.sleep(300);
        assertFalse(new File(DownloadConfig.buildZipPath("105")).exists());

        // With downloadRemind on, the same connectivity change resumes the download on mobile data
        // until it finishes.
        ConfigPrefs.getInstance().setDownloadRemind(true);
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFinished("105");
    }
}
