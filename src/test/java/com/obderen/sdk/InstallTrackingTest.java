package com.obderen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubs.ads.AdServer;
import support.TestServers;

@RunWith(RobolectricTestRunner.class)
public class InstallTrackingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void referrersClickIdIsSentToInstallTracking() throws Exception {
        AdServer ads = TestServers.ads();
        // The ad server is shared by the whole run, so earlier tests may already have recorded
        // installs; only entries from this index on are new.
        int before = ads.installs().size();
        AdSdkExample.sendInstallReferrer(app, "utm_source=obderen&utm_content=OBDEREN42");
        // Idling the main looper delivers the broadcast to the handler.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records a started service, so the test builds it from that intent and
        // runs one start command itself.
        Robolectric.buildService(ObderenReferrerService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        TestServers.waitFor(() -> ads.installs().size() > before);
        Map<String, String> install = ads.installs().get(before);
        assertEquals("OBDEREN42", install.get("referrer"));
        assertEquals(app.getPackageName(), install.get("packageName"));
    }

    @Test
    public void onlyAnObderenClickIdIsTracked() {
        // Accepted: a bare id, a percent-encoded referrer, and a value after other pairs, where
        // the first match wins over a later one. Rejected: an id with letters before it, and the
        // prefix with no digits.
        assertEquals("OBDEREN7", trackedClickId("OBDEREN7"));
        assertEquals("OBDEREN7", trackedClickId("utm_source%3Dads%26utm_content%3DOBDEREN7"));
        assertEquals("OBDEREN7", trackedClickId("a&b=x&c=OBDEREN7&d=OBDEREN8"));
        assertNull(trackedClickId("utm_source=google&utm_content=xOBDEREN7"));
        assertNull(trackedClickId("OBDEREN"));
    }

    private String trackedClickId(String referrer) {
        AdSdkExample.sendInstallReferrer(app, referrer);
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        // A null intent means the handler started no service for this referrer.
        return service == null ? null : service.getStringExtra("com.obderen.sdk.EXTRA_OBDEREN_REFERRER");
    }
}
