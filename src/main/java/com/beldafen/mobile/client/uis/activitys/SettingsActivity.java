/*
 * Shows four on/off settings and an update entry, where each switch's selected state mirrors a
 * flag in ConfigPrefs. onResume reloads all flags and starts an update check, so values changed
 * elsewhere appear when the screen returns. Clicking a row flips its flag, saves it and updates
 * the switch. For the download and push rows it also pauses or resumes downloads, or starts or
 * cancels push polling. The update row gets a click listener only once a check reports a new
 * version.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dugame.mobile.app.R;
import com.beldafen.mobile.client.push.BeldaFenPushService;
import com.beldafen.mobile.client.uis.BaseActivity;
import com.beldafen.mobile.client.uis.widgets.BackActionBar;

import unnamed.Analytics;
import unnamed.ConfigPrefs;
import unnamed.DeviceInfo;
import unnamed.DownloadManager;
import unnamed.NetworkUtils;
import unnamed.UiUtils;
import unnamed.UpdateChecker;

public class SettingsActivity extends BaseActivity implements OnClickListener {

	private BackActionBar titleBar;
	private RelativeLayout netRemindLayout;
	private RelativeLayout downloadNetRemindLayout;
	private RelativeLayout versionUpdateLayout;
	private RelativeLayout pushLayout;
	private RelativeLayout shortcutLayout;

	private View netRemindSwitch;
	private View downloadNetRemindSwitch;
	private TextView versionUpdateText;
	private View pushSwitch;
	private View shortcutSwitch;

	/**
	 * Created in bindViews and used both by refreshToggles and by the update row's click.
	 */
	private UpdateChecker updateChecker;

	public static void start(Context context) {
		Intent intent = new Intent(context, SettingsActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_settings);
		bindViews();
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshToggles();
		Analytics.getInstance().logAccess(this,"settings");
	}

	private void bindViews() {
		titleBar = (BackActionBar) findViewById(R.id.settings_title);
		netRemindLayout = (RelativeLayout) findViewById(R.id.settings_net_remind_layout);
		downloadNetRemindLayout = (RelativeLayout) findViewById(R.id.settings_download_net_remind_layout);
		versionUpdateLayout = (RelativeLayout) findViewById(R.id.settings_version_update_layout);
		pushLayout = (RelativeLayout) findViewById(R.id.settings_push_layout);
		shortcutLayout = (RelativeLayout) findViewById(R.id.settings_shortcut_layout);
		netRemindSwitch = findViewById(R.id.settings_net_remind);
		downloadNetRemindSwitch = findViewById(R.id.settings_download_net_remind);
		pushSwitch = findViewById(R.id.settings_push);
		shortcutSwitch = findViewById(R.id.settings_shortcut);
		versionUpdateText = (TextView) findViewById(R.id.settings_version_update);
		titleBar.setTitle(R.string.settings_title);
		updateChecker=new UpdateChecker(this);
	}

	/**
	 * The version row is left out here; refreshToggles attaches its listener only when an update
	 * is found.
	 */
	private void setListeners() {
		netRemindLayout.setOnClickListener(this);
		downloadNetRemindLayout.setOnClickListener(this);
		pushLayout.setOnClickListener(this);
		shortcutLayout.setOnClickListener(this);
	}

	/**
	 * Runs on every onResume, so switch states are read back from ConfigPrefs rather than kept
	 * across pauses.
	 */
	private void refreshToggles() {
		boolean netFlag = ConfigPrefs.getInstance().isNetRemindEnabled();
		boolean pushFlag = ConfigPrefs.getInstance().isPushEnabled();
		boolean downloadFlag = ConfigPrefs.getInstance()
				.isDownloadRemindEnabled();
		boolean shortcutFlag = ConfigPrefs.getInstance().isAutoCreateShortcut();
		netRemindSwitch.setSelected(netFlag);
		pushSwitch.setSelected(pushFlag);
		downloadNetRemindSwitch.setSelected(downloadFlag);
		shortcutSwitch.setSelected(shortcutFlag);

		updateChecker.checkUpdate(new UpdateChecker.UpdateCallback() {
			@Override
			public void onResult(boolean hasNewVersion) {
				if (hasNewVersion) {
					versionUpdateText.setText(R.string.settings_check_new_version);
					versionUpdateLayout.setOnClickListener(SettingsActivity.this);
				} else {
					versionUpdateText.setText(R.string.settings_uncheck_new_version);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_net_remind_layout:
			// The switch's selected state is taken as the current value: selected means on, so a
			// click writes the opposite.
			if (netRemindSwitch.isSelected()) {
				ConfigPrefs.getInstance().setNetRemind(false);
				netRemindSwitch.setSelected(false);
			} else {
				ConfigPrefs.getInstance().setNetRemind(true);
				netRemindSwitch.setSelected(true);
			}
			break;

		case R.id.settings_download_net_remind_layout:
			if (downloadNetRemindSwitch.isSelected()) {
				ConfigPrefs.getInstance().setDownloadRemind(false);
				downloadNetRemindSwitch.setSelected(false);
				// Turning this off on a mobile, non-Wi-Fi connection pauses all downloads, and
				// turning it on under the same condition resumes tasks. On Wi-Fi or with no
				// network, neither call is made.
				if (NetworkUtils.isNetworkAvailable() && !NetworkUtils.isWifi()) {
					DownloadManager.getInstance().pauseAll();
				}
			} else {
				ConfigPrefs.getInstance().setDownloadRemind(true);
				downloadNetRemindSwitch.setSelected(true);
				if (NetworkUtils.isNetworkAvailable() && !NetworkUtils.isWifi()) {
					DownloadManager.getInstance().resumeTasks();
				}
			}
			break;

		case R.id.settings_version_update_layout:
			// checkStartUp(false) runs only with a network; otherwise a toast reports the network
			// error.
			if (DeviceInfo.isNetworkAvailable()) {
				updateChecker.checkStartUp(false);
			} else {
				UiUtils.showToastResId(this, R.string.toast_net_error);
			}
			break;

        case R.id.settings_push_layout:
            if (pushSwitch.isSelected()){
                ConfigPrefs.getInstance().setPushEnabled(false);
                pushSwitch.setSelected(false);
                // Push polling follows the flag: it is cancelled when push is turned off and
                // started when push is turned on.
                BeldaFenPushService.cancelPolling(this);
            }else{
                ConfigPrefs.getInstance().setPushEnabled(true);
                pushSwitch.setSelected(true);
                BeldaFenPushService.startPolling(this);
            }
            break;
		case R.id.settings_shortcut_layout:
			if (shortcutSwitch.isSelected()){
				ConfigPrefs.getInstance().setAutoCreateShortcut(false);
				shortcutSwitch.setSelected(false);
			}else{
				ConfigPrefs.getInstance().setAutoCreateShortcut(true);
				shortcutSwitch.setSelected(true);
			}
			break;

		default:
			break;
		}
	}

}
