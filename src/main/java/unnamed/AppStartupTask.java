/*
 * Runs startup work off the UI thread: it adds the shortcut when the stored shortcut version needs
 * updating, refreshes the game cache, stamps the history time and initialises downloads.
 */
package unnamed;

import android.content.Context;

public class AppStartupTask extends DialogLoadTask<Void>{
	
	public AppStartupTask(Context context) {
		super(context);
	}

	@Override
	public Void doInBackground() {

		if(ConfigPrefs.getInstance().updateShortcutVersionIfNeeded()){
			UiUtils.addShortcut(context);
		}
		
		H5GameCache.refreshGames(context);
		H5GameCache.getInstance().setHistoryUpdateTime(System.currentTimeMillis());
		DownloadManager.getInstance().init();
		return null;
	}

	@Override
	public void onResult(Void result) {
	}
}
