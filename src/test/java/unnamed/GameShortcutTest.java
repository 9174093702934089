/*
 * Checks UiUtils.addGameShortcut against the auto-shortcut preference: when it is off nothing is
 * broadcast, and when it is on the app broadcasts a launcher install intent with the game's name
 * and a bitmap icon. The shortcut's intent is then started as a launcher would, and must open
 * PlayActivity on the game's online URL.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.View;

import com.beldafen.mobile.client.beans.H5GameBean;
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

import java.util.List;
import java.util.stream.Collectors;

import stubs.GameFilesServer;
import support.TestServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The launcher shortcut UiUtils makes for a game opens PlayActivity on that game. */
@RunWith(RobolectricTestRunner.class)
public class GameShortcutTest {

    @Rule
    public final TestRule appData = TestServers.freshAppData();

    @Before
    public void setUp() throws Exception {
        TestServers.start();
        TestServers.network(ConnectivityManager.TYPE_WIFI);
    }

    private static List<Intent> shortcuts() {
        // Broadcast intents recorded for the application only accumulate within a test, so counts
        // taken before and after a call can be compared.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).collect(Collectors.toList());
    }

    @Test
    public void shortcutOpensItsGame() throws Exception {
        H5GameBean bean = TestServers.game("106");
        // Earlier shortcut broadcasts may already be recorded, so only the ones after this count
        // matter.
        int before = shortcuts().size();
        ConfigPrefs.getInstance().setAutoCreateShortcut(false);
        UiUtils.addGameShortcut(RuntimeEnvironment.getApplication(), bean);
        // With the preference off, the call adds no broadcast.
        assertEquals(before, shortcuts().size());

        ConfigPrefs.getInstance().setAutoCreateShortcut(true);
        UiUtils.addGameShortcut(RuntimeEnvironment.getApplication(), bean);
        // The first shortcut broadcast after the count is the one just made.
        Intent install = shortcuts().get(before);
        assertEquals("Bubble Pop", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertNotNull((Bitmap) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));

        // The launcher starts the shortcut's intent in a new task.
        Intent intent = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The activity is built from the shortcut's own intent, as the launcher starts it.
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        TestServers.waitFor(() -> PlayGameTest.loadedUrl(play) != null);
        // The game was never downloaded here, so it plays from the online URL.
        assertEquals(GameFilesServer.playUrl("106"), PlayGameTest.loadedUrl(play));
        // A CP game shows no loading mask and, played online, no tool panel.
        assertEquals(View.GONE, play.findViewById(R.id.loading_mask).getVisibility());
        assertFalse(play.findViewById(R.id.tool_panel).isShown());
    }
}
