/*
 * Checks how DownloadSoService gets the engine library. Starting WelcomeActivity queues the
 * service, which waits while offline or on mobile data. On Wi-Fi it fetches the zip from the stub
 * server, unpacks it and stops itself. A library already on disk that fails the md5 check is
 * deleted, logged as a soLibError event and fetched once more. setUp points the download folder at
 * SoDownloadTask's directory and deletes the library, zip and temp files. fetches() counts
 * requests to the download host to show whether a fetch happened.
 */
package com.beldafen.mobile.client.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.beldafen.mobile.client.uis.activitys.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import stubs.StubServer;
import support.TestServers;
import unnamed.DownloadConfig;
import unnamed.SoDownloadManager;
import unnamed.SoDownloadTask;

/**
 * The engine library zip is fetched on Wi-Fi, unpacked and checked against the real engine's
 * md5; the stand-in's library can't match it, so the check's refusal is what is seen here.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineLibraryTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestServers.start();
        app = RuntimeEnvironment.getApplication();
        TestServers.mountStorage();
        // SoDownloadTask fixes its paths when its class loads: downloads go to that folder.
        DownloadConfig.downloadDir = new File(SoDownloadTask.soPath).getParent();
        for (String path : new String[] {SoDownloadTask.soPath, SoDownloadTask.zipPath, SoDownloadTask.tmpPath}) {
            // delete simply returns false when a file is absent, so a first run starts the same
            // way.
            new File(path).delete();
        }
    }

    private int fetches() {
        return server.requestsTo("static.downloads.example").size();
    }

    /** Waits until the download service is told to stop. */
    private Intent stopped() throws Exception {
        // getNextStoppedService removes the intent it returns, so the first non-null one is held
        // here; a later poll would see null and keep waiting.
        AtomicReference<Intent> stop = new AtomicReference<Intent>();
        TestServers.waitFor(() -> {
            if (stop.get() == null) {
                stop.set(shadowOf(app).getNextStoppedService());
            }
            return stop.get() != null;
        });
        return stop.get();
    }

    /** The launch asks for the service; offline it waits, on mobile data too, and fetches on Wi-Fi. */
    @Test
    public void theLaunchStartsTheServiceWhichFetchesOnWifiUnpacksAndChecks() throws Exception {
        TestServers.network(null);
        int before = fetches();
        Robolectric.buildActivity(WelcomeActivity.class).create();
        Intent start = shadowOf(app).getNextStartedService();
        // The launch can start other services first; the queue is drained until the download
        // service's intent comes up.
        while (!DownloadSoService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(DownloadSoService.class, start).create().startCommand(0, 1);
        // With no network the install thread ends without fetching.
        ((Thread) ReflectionHelpers.getField(SoDownloadManager.getInstance(), "installThread")).join();
        assertEquals(before, fetches());

        TestServers.network(ConnectivityManager.TYPE_MOBILE);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestServers.waitFor(() -> true);
        assertEquals(before, fetches());

        TestServers.network(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The service stopping marks the end of fetch, unpack and check, so the file checks below
        // see the final state.
        assertEquals(DownloadSoService.class.getName(), stopped().getComponent().getClassName());

        assertTrue(server.requestsTo("static.downloads.example").get(before).path.startsWith("/app/support/libxwalkcore_"));
        // The unpacked 256 KiB library stays at soPath, and the zip is removed after unpacking.
        // Nothing is copied into the app's private lib folder, as the check refuses it.
        assertEquals(256 * 1024, new File(SoDownloadTask.soPath).length());
        assertFalse(new File(SoDownloadTask.zipPath).exists());
        assertFalse(new File(app.getDir("lib", Context.MODE_PRIVATE), "libxwalkcore.so").exists());
    }

    @Test
    public void aLibraryFailingTheCheckIsDroppedReportedAndFetchedAgain() throws Exception {
        // A few bytes written as the library give the check a file whose md5 cannot match.
        new File(SoDownloadTask.soPath).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(SoDownloadTask.soPath)) {
            out.write("not the engine".getBytes("UTF-8"));
        }
        int from = server.usageLog.events.size();
        int before = fetches();
        Robolectric.buildService(DownloadSoService.class).create().startCommand(0, 1);

        assertNotNull(stopped());
        // One new fetch replaces the refused library before the service stops.
        assertEquals(before + 1, fetches());
        assertEquals(256 * 1024, new File(SoDownloadTask.soPath).length());
        TestServers.waitFor(() -> TestServers.loggedEvent(from, "detail_event_type", "soLibError") != null);
    }
}
