/*
 * Drives the push service with Robolectric by setting the delay of the stub server's first
 * message, running the service for one start and watching the shadow notification and alarm
 * managers. A message already due is shown at once, and its notification's content intent starts
 * PlayActivity with the message's game. A later message is stored through the push DAO with an
 * alarm at its show time. Once its stored time is moved to now and the alarm's intent runs the
 * service again, it is shown and removed. setUp enables push and clears the last data key;
 * tearDown restores the shared delay.
 */
package com.beldafen.mobile.client.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.beans.PushBean;
import com.beldafen.mobile.client.db.DBContentProvider;
import com.beldafen.mobile.client.uis.activitys.PlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import stubs.GameData;
import stubs.StubServer;
import support.TestServers;
import unnamed.ConfigPrefs;
import unnamed.DaoManager;

/** The push service polls /msg; a message becomes a notification at its time, a tap opens the game. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    @Rule
    public final TestRule appData = TestServers.freshAppData();

    private StubServer server;
    private GameData.Push message;
    /**
     * The message's own delay, saved so tearDown can put back what each test sets on the server's
     * data.
     */
    private long delay;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestServers.start();
        message = server.data.push.get(0);
        delay = message.delay;
        app = RuntimeEnvironment.getApplication();
        ConfigPrefs.getInstance().setPushEnabled(true);
        // Cleared so that the later check, that the key became msg-p1, shows this run set it.
        ConfigPrefs.getInstance().setLastDataKey(null);
    }

    @After
    public void tearDown() {
        message.delay = delay;
    }

    /** Runs the service for one start with this intent, as the system would. */
    private static void runService(Intent intent) throws Exception {
        // startCommand(0, 1) passes no flags and start id 1; create() runs first, as the system
        // does before a service's first start.
        Robolectric.buildService(BeldaFenPushService.class, intent).create().startCommand(0, 1);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void aDueMessageIsNotifiedAndATapOpensItsGame() throws Exception {
        // A negative delay puts the message's time in the past, so it is due as soon as it is
        // polled.
        message.delay = -3600;
        BeldaFenPushService.startPolling(app);
        // startPolling only asks for the service; Robolectric does not run it, so the started
        // intent is taken from the shadow and run by hand.
        runService(shadowOf(app).getNextStartedService());
        // The notification is posted after the poll is answered, not within runService, hence the
        // wait.
        TestServers.waitFor(() -> !notifications().isEmpty());

        Notification n = notifications().get(0);
        assertEquals("Space Blaster", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New waves are waiting for you.", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("msg-p1", ConfigPrefs.getInstance().getLastDataKey());

        // Sending the pending intent acts as a tap; the activity start it leads to shows up later,
        // so it is waited for.
        n.contentIntent.send();
        TestServers.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        H5GameBean game = (H5GameBean) play.getSerializableExtra("gameBean");
        assertEquals("104", game.getId());
        assertEquals("http://games.example/play/104/index.html", game.getPlayUrl());
    }

    @Test
    public void aMessageNotYetDueWaitsForItsTime() throws Exception {
        // A positive delay puts the show time ahead; with 300 the stored time must be more than a
        // minute past now.
        message.delay = 300;
        runService(new Intent(app, BeldaFenPushService.class).setAction("poll"));
        TestServers.waitFor(() -> alarms().peekNextScheduledAlarm() != null);

        // Kept with its time, the service's alarm set for it, nothing shown yet.
        PushBean kept = DaoManager.getInstance().getPushDao().getNextPush();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals("msg-p1", kept.getDataKey());
        // The alarm must fire at exactly the stored show time, so the two are compared for
        // equality.
        assertEquals(kept.getShowTime(), alarm.getTriggerAtMs());
        assertTrue(kept.getShowTime() > System.currentTimeMillis() + 60 * 1000);
        assertTrue(notifications().isEmpty());

        // Its time comes (the clock can't be moved: the message's time is) and the alarm goes off.
        ContentValues due = new ContentValues();
        due.put("showtime", System.currentTimeMillis());
        // A null selection sets the new time on every stored push row.
        app.getContentResolver().update(DBContentProvider.pushUri, due, null, null);
        // Firing the alarm's pending intent starts the service, whose intent is then run by hand
        // as in the first test.
        alarm.operation.send();
        runService(shadowOf(app).getNextStartedService());
        // Shown, and no longer kept.
        TestServers.waitFor(() -> !notifications().isEmpty() && DaoManager.getInstance().getPushDao().getNextPush() == null);
        assertEquals("Space Blaster", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
