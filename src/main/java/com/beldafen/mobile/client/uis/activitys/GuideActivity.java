/*
 * Shows a swipeable onboarding guide built from a fixed list of drawable images. The constructor
 * fills the list, and onCreate passes it to a TabFragmentAdapter that a GuideAdapter wraps for the
 * ViewPager. A circle indicator follows the pager and shows one dot per image.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.dugame.mobile.app.R;
import com.beldafen.mobile.client.uis.BaseActivity;
import com.beldafen.mobile.client.uis.widgets.CircleViewPagerIndicator;

import java.util.ArrayList;

import unnamed.GuideAdapter;
import unnamed.TabFragmentAdapter;

public class GuideActivity extends BaseActivity {

    private ViewPager viewPager;

    private CircleViewPagerIndicator indicator;

    private GuideAdapter pagerAdapter;

    /**
     * Filled in the constructor, not in onCreate, so both images are already in the list when
     * onCreate reads it. Its size, two here, becomes the indicator's dot count.
     */
    private ArrayList<Integer> guideImages = new ArrayList<Integer>();

    /**
     * Takes no extras because the guide images come from the constructor.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, GuideActivity.class);
        context.startActivity(intent);
    }

    public GuideActivity() {
        super();
        guideImages.add(R.drawable.g1);
        guideImages.add(R.drawable.g2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        indicator = (CircleViewPagerIndicator)findViewById(R.id.indicator);
        TabFragmentAdapter fragmentsManager = new TabFragmentAdapter(this);
        fragmentsManager.setData(guideImages);
        pagerAdapter = new GuideAdapter(getSupportFragmentManager(), fragmentsManager);
        viewPager.setAdapter(pagerAdapter);
        // The indicator is attached to the pager so it follows page changes. setTotal takes its
        // count from the same list that was given to the adapter, so dots and pages line up.
        indicator.setViewFlow(viewPager);
        indicator.setTotal(guideImages.size());
    }

    // The back key is swallowed while the guide is shown.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
