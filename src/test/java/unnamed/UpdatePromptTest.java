package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.widget.TextView;

import com.beldafen.mobile.client.beans.StartUpBean;
import com.beldafen.mobile.client.uis.activitys.MainTabsActivity;
import com.dugame.mobile.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.GameApiServer;
import stubs.GameFilesServer;
import stubs.StubServer;
import support.TestServers;

/** At the start /startup brings the update prompt (the APK goes to the installer) or the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {

    private StubServer server;
    private int update;

    @Before
    public void setUp() throws Exception {
        server = TestServers.start();
        update = server.data.startup.update;
        TestServers.mountStorage();
        StartUpBean.getInstance().setUpdateBean(null);
        StartUpBean.getInstance().setRateBean(null);
    }

    @After
    public void tearDown() {
        server.data.startup.update = update;
        server.data.startup.apkChunked = false;
    }

    /** Starts the main screen as the splash does and returns the prompt it shows. */
    private AlertDialog startPrompt() throws Exception {
        Robolectric.buildActivity(MainTabsActivity.class).setup();
        TestServers.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps "Update" on the prompt and returns the file the installer is handed, checked against the served APK. */
    private File downloadUpdate() throws Exception {
        AlertDialog prompt = startPrompt();
        assertEquals("New version 1.1", text(prompt, R.id.dialog_title));
        assertEquals("Faster loading and new games.", text(prompt, R.id.dialog_message));

        prompt.findViewById(R.id.ok_btn).performClick();
        TestServers.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] served;
        try (InputStream in = new URL(GameFilesServer.apkUrl(server.data.startup.apk)).openStream()) {
            served = in.readAllBytes();
        }
        File apk = new File(install.getData().getPath());
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        return apk;
    }

    @Test
    public void anUpdateIsDownloadedAndHandedToTheInstaller() throws Exception {
        downloadUpdate();
    }

    @Test
    public void withoutStorageTheUpdateGoesToTheAppsUpdateFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        File update = RuntimeEnvironment.getApplication().getDir("update", Context.MODE_PRIVATE);
        assertEquals(update, downloadUpdate().getParentFile());
    }

    /** A package sent chunked, without its length, is handed to the installer once it has all come. */
    @Test
    public void anUpdateSentWithoutItsLengthIsInstalled() throws Exception {
        server.data.startup.apkChunked = true;
        downloadUpdate();
    }

    @Test
    public void aForcedUpdateCannotBeDismissedAndDecliningItEndsTheApp() throws Exception {
        server.data.startup.update = 2;
        AlertDialog prompt = startPrompt();
        assertFalse(shadowOf(prompt).isCancelable());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        prompt.findViewById(R.id.cancel_btn).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void whenUpToDateTheRatingPromptOpensTheStore() throws Exception {
        server.data.startup.update = 0;
        // The first start, three days ago, set the day the prompt may come.
        ConfigPrefs.getInstance().setLastRateTime(System.currentTimeMillis() / 86400000L - 3);
        AlertDialog prompt = startPrompt();
        assertEquals("Enjoying the games?", text(prompt, R.id.dialog_title));

        prompt.findViewById(R.id.ok_btn).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DeviceInfo.PLAY_STORE_URL, store.getDataString());
    }

    /** A main screen started again, with the start-up data already loaded, still brings the rating prompt. */
    @Test
    public void theRatingPromptComesWithTheStartUpDataAlreadyLoaded() throws Exception {
        // Preferences as on a fresh install (ConfigPrefs is built once per process, on the first
        // test's application, so a rating given in another test would stay).
        ReflectionHelpers.setStaticField(ConfigPrefs.class, "instance", ReflectionHelpers.callConstructor(ConfigPrefs.class,
                ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication())));
        server.data.startup.update = 0;
        ConfigPrefs.getInstance().setLastRateTime(System.currentTimeMillis() / 86400000L - 3);
        startPrompt();
        ConfigPrefs.getInstance().setLastRateTime(System.currentTimeMillis() / 86400000L - 3);
        ShadowAlertDialog.reset();
        assertEquals("Enjoying the games?", text(startPrompt(), R.id.dialog_title));
    }

    /** A start-up answer without update data is fetched once, not again and again. */
    @Test
    public void anAnswerWithoutUpdateDataIsFetchedOnce() throws Exception {
        server.register(GameApiServer.HOST, ex -> {
            if (StubServer.request(ex).path.endsWith("/startup")) {
                StubServer.send(ex, 200, "application/json", "{\"head\":{\"status\":1},\"body\":{}}".getBytes(StandardCharsets.UTF_8));
            } else {
                server.gameApi.handle(ex);
            }
        });
        try {
            int before = startUps();
            Robolectric.buildActivity(MainTabsActivity.class).setup();
            long end = System.currentTimeMillis() + 1000;
            TestServers.waitFor(() -> System.currentTimeMillis() > end);
            assertEquals(before + 1, startUps());
        } finally {
            server.register(GameApiServer.HOST, server.gameApi);
        }
    }

    private int startUps() {
        return (int) server.requestsTo(GameApiServer.HOST).stream().filter(r -> r.path.endsWith("/startup")).count();
    }
}
