/*
 * Opens MainTabsActivity, taps the recommend tab found by its string id, and checks through the
 * package manager that the started intent opens CustomToolTabActivity on its games tab.
 */
package com.beldafen.mobile.client.uis.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.daldato.common.toolbox.sample.CustomToolTabActivity;
import com.dugame.mobile.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.TestServers;

/** The recommend tab of the main screen opens the toolbox. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTabTest {

    @Test
    public void recommendTabOpensTheToolboxOnItsGamesTab() throws Exception {
        TestServers.start();
        MainTabsActivity main = Robolectric.buildActivity(MainTabsActivity.class).setup().get();

        main.getTabView(main.getString(R.string.tab_id_obderen)).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        // The intent is resolved rather than read for a component, so the check holds whether or
        // not it names the class directly.
        ResolveInfo target = main.getPackageManager().resolveActivity(intent, 0);
        assertEquals(CustomToolTabActivity.class.getName(), target.activityInfo.name);
        assertEquals("games", intent.getStringExtra("tabType"));
    }
}
