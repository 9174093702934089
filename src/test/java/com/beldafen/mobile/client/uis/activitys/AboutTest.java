package com.beldafen.mobile.client.uis.activitys;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dugame.mobile.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The about screen shows the app's version. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void showsTheVersion() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Read from the package info instead of a constant, so the check follows whatever version
        // the build sets.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals("Current version: " + version,
                ((TextView) about.findViewById(R.id.currentcopyright)).getText().toString());
    }
}
