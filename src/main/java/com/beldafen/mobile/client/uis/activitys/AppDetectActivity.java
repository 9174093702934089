/*
 * Shows a short toast and finishes at once, so no screen of its own is ever displayed.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.app.Activity;
import android.os.Bundle;

import unnamed.UiUtils;

public class AppDetectActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.showToast(this, "Hehe");
        finish();
    }
}
