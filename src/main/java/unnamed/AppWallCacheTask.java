/*
 * Background task that empties the given markup cache, fetches app-wall markup for the config, and
 * stores the result. Any exception during the fetch is only logged at info level, so a failed
 * fetch leaves the cache empty.
 */
package unnamed;

import android.os.AsyncTask;

class AppWallCacheTask extends AsyncTask<Void,Void,Void> {
	private final MarkupCache markupCache;
	private final AppWallConfig config;
	
	public AppWallCacheTask(MarkupCache markupCache, AppWallConfig appWallConfig) {
		this.markupCache = markupCache;
		this.config = appWallConfig;
	}

	@Override
	protected Void doInBackground(Void... params) {
		markupCache.clear();
		try {
			AdsProviderImpl impl = new AdsProviderImpl();
			String markup = impl.getAppWall(config);
			markupCache.store(markup);
			ObderenLog.debug("obderen.AppWallCache", "Appwall markup cache success");
		} catch(Exception e) {
			ObderenLog.info("obderen.AppWallCache", "Error retrieving AppWall markup for caching: " + e.getMessage());
		}
		return null;
	}
}
