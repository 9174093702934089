/*
 * Customizes the shared tool-tab screen with a back-style title bar, and offers a static launcher
 * that opens that screen on its games tab.
 */
package com.daldato.common.toolbox.sample;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.daldato.common.toolbox.v2.ui.ToolTabActivity;
import com.dugame.mobile.app.R;
import com.beldafen.mobile.client.uis.widgets.BackActionBar;

public class CustomToolTabActivity extends ToolTabActivity {

    BackActionBar titleBar;

    /**
     * The action is limited to this app's package, and NEW_TASK lets a non-Activity context start
     * it. The parent's selectInitialTab matches tabType "games" against each tab's type, ignoring
     * case.
     */
    public static void launchOffers(Context context) {
        Intent intent = new Intent("com.daldato.common.toolbox.action.SHOW_OFFERS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(context.getPackageName());
        intent.putExtra("tabType", "games");
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTitleBar();
    }

    private void initTitleBar() {

        titleBar = (BackActionBar) findViewById(R.id.title);
        titleBar.setTitle(R.string.tab_recommend);
    }

}
