/*
 * Checks that a game download pauses when the network goes and resumes with a Range request on
 * Wi-Fi. A handler on the stub server sends half the zip and holds the connection until the test
 * releases a latch after reporting the network gone. networkChanged sets the reported network and
 * hands the connectivity broadcast straight to NetStateReceiver. The resumed request must ask for
 * the bytes from the half onward, and the finished file must equal the zip and be unpacked into
 * the games folder.
 */
package com.beldafen.mobile.client.receiver;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.beldafen.mobile.client.beans.H5GameBean;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.StubServer;
import support.TestServers;
import unnamed.ConfigPrefs;
import unnamed.DownloadConfig;
import unnamed.DownloadGamesTest;
import unnamed.DownloadManager;
import unnamed.TaskInfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A download stops when the network goes and goes on from where it stopped on Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangesTest {

    private StubServer server;

    @Rule
    public final TestRule appData = TestServers.freshAppData();

    @Before
    public void setUp() throws Exception {
        server = TestServers.start();
        TestServers.mountStorage();
        TestServers.network(ConnectivityManager.TYPE_WIFI);
        ConfigPrefs.getInstance().setDownloadRemind(false);
    }

    /**
     * Null means no network; the receiver is called directly on this thread rather than through
     * sendBroadcast, so it has run when this returns.
     */
    private static void networkChanged(Integer type) {
        TestServers.network(type);
        new NetStateReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void downloadPausedOfflineAndResumedOnWifi() throws Exception {
        byte[] zip = server.gameFiles.zip(server.data.game("106"));
        CountDownLatch offline = new CountDownLatch(1);
        // The zip's host sends half of it, then the line drops when the device goes offline.
        server.register("slow.example", ex -> {
            // Only the resumed request carries a Range header, and sendFile answers it; the first
            // request takes the half-body path below.
            if (StubServer.request(ex).header("Range") != null) {
                StubServer.sendFile(ex, "application/zip", zip);
                return;
            }
            // Declaring the full length while writing half leaves the client waiting for the rest,
            // so the file stops at exactly half.
            ex.sendResponseHeaders(200, zip.length);
            ex.getResponseBody().write(zip, 0, zip.length / 2);
            ex.getResponseBody().flush();
            try {
                // Holds the connection open until the test has reported the network gone, for at
                // most ten seconds, so the drop follows the state change.
                offline.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ex.close();
        });
        H5GameBean bean = TestServers.game("106");
        bean.setDownloadUrl("http://slow.example/zip/106.zip");
        DownloadGamesTest.tapDownload(bean);
        File file = new File(DownloadConfig.buildZipPath("106"));
        long half = zip.length / 2;
        // Integer division rounds down for an odd length, as the write above does, so the two
        // halves agree.
        TestServers.waitFor(() -> file.length() == half);

        networkChanged(null);
        offline.countDown();
        // The download thread notices and stops.
        Thread.sleep(500);
        // The task is back in TOSTART rather than failed, and the partial file is kept at its size
        // for resuming.
        assertEquals(TaskInfo.TaskState.TOSTART, DownloadManager.getInstance().getTask("106").getInfo().getState());
        assertEquals(half, file.length());

        networkChanged(ConnectivityManager.TYPE_WIFI);
        DownloadGamesTest.waitFinished("106");
        // Request 1 is the resume; its Range starts right after the saved half, so a 1000-byte zip
        // would give bytes=500-.
        assertEquals("bytes=" + half + "-", server.requestsTo("slow.example").get(1).header("Range"));
        assertArrayEquals(zip, Files.readAllBytes(file.toPath()));
        assertTrue(new File(DownloadConfig.gamesDir, "106/index.html").exists());
    }
}
