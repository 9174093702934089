/*
 * Opens SettingsActivity with storage mounted, mobile data, push on, the download reminder off and
 * no update info cached, then taps its rows and checks the effects outside the screen. pushPolls()
 * counts requests to the games API whose path ends in /msg, so a test can tell whether the push
 * service asked for messages. The download switch changes what DownloadConfig.isSpaceEnough()
 * returns, the push switch decides whether BeldaFenPushService polls, and the version row fetches
 * an update and offers it.
 */
package com.beldafen.mobile.client.uis.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.beldafen.mobile.client.beans.StartUpBean;
import com.beldafen.mobile.client.push.BeldaFenPushService;
import com.dugame.mobile.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;
import support.TestServers;
import unnamed.ConfigPrefs;
import unnamed.DownloadConfig;

/** The settings switches change what the app does; the version row looks for an update. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private StubServer server;
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        server = TestServers.start();
        TestServers.mountStorage();
        TestServers.network(ConnectivityManager.TYPE_MOBILE);
        ConfigPrefs.getInstance().setPushEnabled(true);
        ConfigPrefs.getInstance().setDownloadRemind(false);
        // No update is cached, so the version row has to ask the server.
        StartUpBean.getInstance().setUpdateBean(null);
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private int pushPolls() {
        int polls = 0;
        for (StubServer.Request r : server.requestsTo("games-api.example")) {
            // Only /msg requests count as polls, and other calls to this host are ignored.
            polls += r.path.endsWith("/msg") ? 1 : 0;
        }
        return polls;
    }

    @Test
    public void switchesTurnDownloadsOnMobileDataAndPushPollingOnAndOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With the reminder off on mobile data this returns false, and selecting the row makes it
        // return true.
        assertFalse(DownloadConfig.isSpaceEnough());
        settings.findViewById(R.id.settings_download_net_remind_layout).performClick();
        assertTrue(settings.findViewById(R.id.settings_download_net_remind).isSelected());
        assertTrue(DownloadConfig.isSpaceEnough());

        // Push off: the service, woken by its alarm, stops without asking for messages.
        settings.findViewById(R.id.settings_push_layout).performClick();
        assertFalse(settings.findViewById(R.id.settings_push).isSelected());
        int polls = pushPolls();
        // The service is built and given a start command from an intent with no action.
        BeldaFenPushService service = Robolectric.buildService(BeldaFenPushService.class,
                new Intent(app, BeldaFenPushService.class)).create().startCommand(0, 1).get();
        TestServers.waitFor(() -> shadowOf(service).isStoppedBySelf());
        // No /msg request was added while push was off.
        assertEquals(polls, pushPolls());

        // Push on: polling starts at once.
        shadowOf(app).clearStartedServices();
        settings.findViewById(R.id.settings_push_layout).performClick();
        Intent poll = shadowOf(app).getNextStartedService();
        assertEquals(BeldaFenPushService.class.getName(), poll.getComponent().getClassName());
        assertEquals("poll", poll.getAction());
    }

    @Test
    public void versionRowFindsTheUpdateAndOffersIt() throws Exception {
        TextView version = (TextView) settings.findViewById(R.id.settings_version_update);
        // The text changes once the update check returns.
        TestServers.waitFor(() -> "New version available".equals(version.getText().toString()));

        settings.findViewById(R.id.settings_version_update_layout).performClick();
        TextView title = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_title);
        // The dialog's title carries the server's version, 1.1.
        assertEquals("New version 1.1", title.getText().toString());
    }
}
