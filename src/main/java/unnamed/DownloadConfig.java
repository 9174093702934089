/*
 * Decides where game downloads are stored and whether a download may begin. The storage root comes
 * from findStorageRoot, which prefers a writable external card, and the static directory paths are
 * fixed from it when the class loads. checkAndPrompt is the gate used before adding a task: it
 * checks the network, asks the user on a non-WiFi connection when the reminder setting is off, and
 * then checkStorage warns on low space. availableSpaceKb looks up the root again on every call.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.StatFs;
import android.widget.Toast;

import com.dugame.mobile.app.R;
import com.beldafen.mobile.client.beans.H5GameBean;

import java.io.File;

public class DownloadConfig {
	/**
	 * These subdirectories must stay declared above downloadDir and gamesDir, because static
	 * fields initialize in order and the later fields concatenate them.
	 */
	public static String downloadSubdir = "/dugame/download";
	public static String gamesSubdir = "/dugame/games";

	/**
	 * Null when no writable card exists; checkStorage and isSpaceEnough both return false in that
	 * case.
	 */
	public static String downloadDir = findStorageRoot() == null ? null
			: findStorageRoot() + downloadSubdir;
	public static String gamesDir = findStorageRoot() == null ? null
			: findStorageRoot() + gamesSubdir;

	public static String buildZipPath(String key) {
		return downloadDir + "/" + key + ".zip";
	}

	/**
	 * The same key always maps to the same id, which createTask relies on to reject duplicates.
	 */
	public static String toTaskId(String url) {
		return HashUtils.md5(url);
	}

	public static boolean isSpaceEnough() {
		if (!NetworkUtils.isNetworkAvailable()) {
			// 没有网络连接
			return false;
		}
		// 非WiFi且未开启该设置时不继续
		if (!NetworkUtils.isWifi()
				&& !ConfigPrefs.getInstance().isDownloadRemindEnabled()) {
			return false;
		}

		if (downloadDir == null) {
			return false;
		}

		long availableBlock = availableSpaceKb();

		if (availableBlock < 1024 * 1024) {
			return true;
		}

		return true;
	}

	public static boolean checkAndPrompt(final Context context,
			final String key, final H5GameBean gameBean) {
		if (!NetworkUtils.isNetworkAvailable()) {
			Toast.makeText(context,
					R.string.download_toast_net_not_available,
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (!NetworkUtils.isWifi()
				&& !ConfigPrefs.getInstance().isDownloadRemindEnabled()) {
			// Without an Activity no dialog can be shown, so the call returns false and nothing is
			// queued.
			if (context instanceof Activity) {
				UiUtils.showDialogRes((Activity) context,
						R.string.download_3g_dialog_title,
						R.string.download_3g_dialog_msg,
						R.string.download_3g_dialog_ok,
						R.string.download_3g_dialog_add,
						R.string.download_3g_dialog_cancel,
						new ConfirmCallback() {

							// The first button starts the download right away (toStop false); the
							// second adds it paused (toStop true). Both still require checkStorage
							// to pass.
							@Override
							public void onClick() { // ok
								if (checkStorage(context)) {
									DownloadManager.getInstance().createTask(
											context, key, gameBean, false);
								}
							}
						}, new ConfirmCallback() {

							@Override
							public void onClick() { // add
								if (checkStorage(context)) {
									DownloadManager.getInstance().createTask(
											context, key, gameBean, true);
								}
							}
						}, null, false);
			}
			// False here only tells the caller not to create the task itself; the dialog callbacks
			// may create it later.
			return false;
		}

		return checkStorage(context);
	}

	public static boolean checkStorage(Context context) {
		if (downloadDir == null) {
			Toast.makeText(context, R.string.toast_sdcard_no,
					Toast.LENGTH_SHORT).show();
			return false;
		}

		// 100 * 1024 KB is 102400 KB, about 100 MB; below that the user is warned, but true is
		// still returned.
		if (availableSpaceKb() < 100 * 1024) {
			Toast.makeText(context, R.string.download_toast_sdcard_remains_low,
					Toast.LENGTH_SHORT).show();
		}

		return true;
	}

	public static String findStorageRoot() {
		File internal = StorageUtil.getSdCard();
		File external = StorageUtil.getExternalSdCard();

		String root = null;
		// A writable external card wins over the internal one; if neither is writable, the result
		// is null.
		if ((external != null) && external.canWrite()) {
			FileLogger.logError("下载根目录：外置sd卡目录："+external.getPath());
			root = external.getPath();
		} else if ((internal != null) && internal.canWrite()) {
			FileLogger.logError("下载根目录：内置sd卡目录："+internal.getPath());
			root = internal.getPath();
		}else{
			FileLogger.logError("下载根目录：sd卡不可用");
		}

		return root;
	}

	public static long availableSpaceKb() {
		String root = findStorageRoot();
		if (root == null) {
			return 0;
		}

		StatFs statFs = new StatFs(root);
		// Example: 4096-byte blocks with 25600 available blocks give 104857600 bytes, which the
		// return divides down to 102400 KB.
		long blockSize = statFs.getBlockSize();
		long availableBlock = statFs.getAvailableBlocks();

		// in kb
		return (availableBlock * blockSize) / 1024;
	}

}
