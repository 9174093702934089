/*
 * Shows the about screen. It sets the action-bar title and a text line made of the localized
 * current-version label, a space and AppInfo2.Info.appVersion. Each time the screen resumes it
 * logs an "about" access to Analytics.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dugame.mobile.app.R;
import com.beldafen.mobile.client.uis.BaseActivity;
import com.beldafen.mobile.client.uis.widgets.BackActionBar;

import unnamed.Analytics;
import unnamed.AppInfo2;

public class AboutActivity extends BaseActivity {

	private BackActionBar actionBar;

	public static void start(Context context) {
		Intent intent = new Intent(context, AboutActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		actionBar = (BackActionBar) findViewById(R.id.title);
		TextView tv = (TextView) findViewById(R.id.currentcopyright);
		tv.setText(
				getString(R.string.about_current_version) + " " + AppInfo2.Info.appVersion);
		actionBar.setTitle(R.string.about_title);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because this is logged in onResume, every return to the screen counts again.
		Analytics.getInstance().logAccess(this,"about");
	}
}
