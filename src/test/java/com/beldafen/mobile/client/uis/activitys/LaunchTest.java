package com.beldafen.mobile.client.uis.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.beldafen.mobile.client.push.BeldaFenPushService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;

import stubs.StubServer;
import support.TestServers;
import unnamed.ConfigPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash stays 3 s, then opens the guide on the first run and the main tabs after; each
 * launch starts push polling and logs a launch event.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * A fresh install: ConfigPrefs is built once per process, so it is made again on this test's
     * application (whose preferences are empty) rather than on the first test's.
     */
    @Before
    public void freshInstall() throws Exception {
        Constructor<ConfigPrefs> prefs = ConfigPrefs.class.getDeclaredConstructor(Context.class);
        prefs.setAccessible(true);
        Field instance = ConfigPrefs.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, prefs.newInstance(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void splashOpensGuideOnFirstRunThenMainTabs() throws Exception {
        StubServer server = TestServers.start();
        assertEquals(GuideActivity.class.getName(), launch(server));
        assertEquals(MainTabsActivity.class.getName(), launch(server));
    }

    /** Starts WelcomeActivity and returns the class name of the screen its splash moves on to. */
    private static String launch(StubServer server) throws Exception {
        final int launches = launchEvents(server);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The launch is logged after the splash's timer is set, so the timer runs from here on.
        TestServers.waitFor(() -> launchEvents(server) == launches + 1);
        assertTrue(pollingStarted());
        ShadowActivity splash = shadowOf(welcome);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(splash.peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(welcome.isFinishing());
        return splash.getNextStartedActivity().getComponent().getClassName();
    }

    private static int launchEvents(StubServer server) {
        int count = 0;
        synchronized (server.usageLog.events) {
            for (String event : server.usageLog.events) {
                if (event.contains("\"event_type\":\"launch\"")) {
                    count++;
                }
            }
        }
        return count;
    }

    private static boolean pollingStarted() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(BeldaFenPushService.class.getName())
                    && "poll".equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
