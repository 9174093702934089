/*
 * Receives broadcasts and passes each context and intent unchanged to
 * ToolboxInitializer.onPackageAdded, adding no logic of its own.
 */
package com.daldato.common.toolbox.sample;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.ToolboxInitializer;

public class PackageAddReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ToolboxInitializer.onPackageAdded(context, intent);
    }
}
