/*
 * Checks the glue between a host app and the toolbox. The sample application's onCreate must set
 * up the image loader. An install broadcast for an app clicked in a topic list must be reported
 * once and must remove that row. A page-view report that reached no server must be sent again
 * after a connectivity broadcast. The two network tests clear the toolbox server's recorded
 * reports first, so counts of each report type start from zero.
 */
package com.daldato.common.toolbox.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.ListView;

import com.daldato.common.toolbox.v2.ui.ToolTopicActivity;
import com.daldato.common.toolbox.v2.ui.TopicPageTest;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.toolbox.ToolboxServer;
import support.TestServers;
import unnamed.OpenItemTest;

/** The host app starts the toolbox and hands it network and package events. */
@RunWith(RobolectricTestRunner.class)
public class HostGlueTest {

    @Test
    @Config(application = ToolboxSampleApp.class)
    public void theSampleAppInitialisesTheToolbox() {
        // Destroying the loader first means the isInited check proves that onCreate itself sets it
        // up, not some earlier start in the same process.
        ImageLoader.getInstance().destroy();
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(ImageLoader.getInstance().isInited());
    }

    @Test
    public void installingAClickedAppIsReportedOnceAndLeavesTheList() throws Exception {
        ToolboxServer server = TestServers.toolbox();
        // Reports from earlier work share this server's list, so it is emptied before installs are
        // counted.
        server.reports.clear();
        // Group 12 is the group that appears in the expected entry value default#more_12 checked
        // below.
        ToolTopicActivity page = TopicPageTest.open(12);
        ListView list = TopicPageTest.list(page);
        // Five app rows are waited for; after the install the list must hold four.
        TabbedToolboxTest.waitForRows(list, 5);
        OpenItemTest.click(list, "Block Drop");

        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.blockdrop"));
        page.sendBroadcast(added);
        // Robolectric leaves the data scheme out of manifest filters, so this copy names its receiver.
        Intent toReceiver = new Intent(added).setClass(page, PackageAddReceiver.class);
        // The same named copy is sent twice, so the checks below show that a repeated
        // package-added event yields one install report, not two.
        page.sendBroadcast(toReceiver);
        page.sendBroadcast(toReceiver);
        TestServers.waitFor(() -> server.reportsOfType("install").size() == 1);
        assertEquals("default#more_12", server.reportsOfType("install").get(0).get("entry"));
        assertFalse(TabbedToolboxTest.names(list).contains("Block Drop"));
        assertEquals(4, TabbedToolboxTest.names(list).size());
        // The pause gives a slower duplicate report time to reach the server before the count is
        // checked again.
        Thread.sleep(300);
        assertEquals(1, server.reportsOfType("install").size());
    }

    @Test
    public void aReportThatMetNoServerIsSentWhenTheNetworkIsBack() throws Exception {
        ToolboxServer server = TestServers.toolbox();
        server.reports.clear();
        final AtomicBoolean reportLost = new AtomicBoolean();
        // Port 0 lets the system pick a free port on the loopback address, with a backlog of 5.
        try (final ServerSocket down = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // A server that drops every request, so the page view report fails.
            new Thread(() -> {
                try {
                    while (true) {
                        try (Socket s = down.accept()) {
                            // Only the request line is read; try-with-resources closes the socket
                            // without an answer, so the client's request fails.
                            String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                            if (String.valueOf(line).startsWith("POST /api/report")) {
                                reportLost.set(true);
                            }
                        }
                    }
                } catch (Exception closed) {
                    // The test is over.
                }
            }).start();
            // Set before the toolbox starts, so the toolbox started below sends its first
            // page-view report to the dropping socket.
            System.setProperty("toolbox.server.url", "http://127.0.0.1:" + down.getLocalPort() + "/api");
            try {
                TabbedToolboxTest.start();
                TestServers.waitFor(reportLost::get);
            } finally {
                // Cleared in finally, so later steps and tests reach the working toolbox server
                // again even if the wait fails.
                System.clearProperty("toolbox.server.url");
            }
        }
        // Each check sends CONNECTIVITY_ACTION again, so the test does not depend on when the
        // toolbox begins to listen; the wait ends once the working server holds a pv report.
        TestServers.waitFor(() -> {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            return !server.reportsOfType("pv").isEmpty();
        });
    }
}
