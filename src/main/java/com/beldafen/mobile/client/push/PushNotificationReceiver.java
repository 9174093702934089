/*
 * Handles the broadcast fired when a push notification is tapped: logs the click and, for messages
 * whose at value is 1, opens PlayActivity, telling it whether the main tab screen currently
 * exists.
 */
package com.beldafen.mobile.client.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beldafen.mobile.client.beans.PushBean;
import com.beldafen.mobile.client.uis.activitys.MainTabsActivity;
import com.beldafen.mobile.client.uis.activitys.PlayActivity;

import unnamed.Analytics;

public class PushNotificationReceiver extends BroadcastReceiver {


    public PushNotificationReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A missing bean makes the getters below throw, which the catch absorbs, so the tap
            // then does nothing.
            PushBean pushBean = intent.getParcelableExtra("pushBean");
            Analytics.getInstance().logPushClick(context, pushBean.getId(),
                    pushBean.getName(),
                    pushBean.getPlayUrl(),
                    pushBean.getTagId());
            if (pushBean.getAt() == 1) {
                if (MainTabsActivity.getInstance() == null) PlayActivity.launchFromPush(context, pushBean, true);
                else PlayActivity.launchFromPush(context, pushBean, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
