/*
 * Sends the store's install referrer broadcast to ReferralReceiver and checks two results. The
 * referrer's source becomes part of the channel code, and an activate event carrying source and
 * campaign reaches the stub server's usage log. The event count taken before the broadcast marks
 * where the search starts, so events logged earlier are not matched.
 */
package com.beldafen.mobile.client.receiver;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.TestServers;
import unnamed.AppConfig;
import unnamed.ConfigPrefs;

/** The store's install referrer sets the channel's source and logs the activation. */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    @After
    public void tearDown() {
        // Clears the stored source so later tests read the channel code without it.
        ConfigPrefs.getInstance().setGpSource(null);
    }

    @Test
    public void theReferrerSourceJoinsTheChannelAndTheActivationIsLogged() throws Exception {
        int from = TestServers.start().usageLog.events.size();
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setClass(app, ReferralReceiver.class)
                .putExtra("referrer", "source=facebook&campaign=spring&content=banner"));
        TestServers.waitFor(() -> TestServers.loggedEvent(from, "detail_event_type", "activate") != null);

        assertEquals("googleplay_facebook", AppConfig.getChannelCode());
        JSONObject detail = TestServers.loggedEvent(from, "detail_event_type", "activate").getJSONObject("event_detail");
        assertEquals("facebook", detail.getString("source"));
        assertEquals("spring", detail.getString("campaign"));
    }
}
