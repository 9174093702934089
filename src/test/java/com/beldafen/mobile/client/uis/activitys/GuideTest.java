/*
 * Builds GuideActivity and checks its pager. The adapter and the dot indicator both count two
 * pages, and the first page hides the go button. After the pager moves to page two and the main
 * looper idles, the button is shown; clicking it starts MainTabsActivity and finishes the guide.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.beldafen.mobile.client.uis.widgets.CircleViewPagerIndicator;
import com.dugame.mobile.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.GuideAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Two guide pages with a dot each; only the last page has the button, which opens the main
 * tabs and closes the guide.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Test
    public void lastPageButtonOpensMainTabs() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        GuideAdapter pages = (GuideAdapter) pager.getAdapter();
        assertEquals(2, pages.getCount());
        assertEquals(2, ((CircleViewPagerIndicator) guide.findViewById(R.id.indicator)).getTotal());
        assertEquals(View.GONE, pages.getItem(0).getView().findViewById(R.id.go).getVisibility());

        // false skips the scroll animation; the idle then lets the second page's view be laid out
        // before its button is looked up.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        View go = pages.getItem(1).getView().findViewById(R.id.go);
        assertTrue(go.isShown());
        go.performClick();

        assertEquals(MainTabsActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
