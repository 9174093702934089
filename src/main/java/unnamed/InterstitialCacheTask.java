/*
 * Background task that clears a markup cache, asks an ads provider for markup for one request, and
 * stores it. Afterwards, on the UI thread, it marks itself done and notifies an optional callback
 * and then an optional listener with the cached markup. A null provider is replaced by a new
 * AdsProviderImpl. Fetch errors are only logged, so both listeners still run and receive whatever
 * the cache holds after clearing.
 */
package unnamed;

import android.os.AsyncTask;

class InterstitialCacheTask extends AsyncTask<Void,Void,Void> {
	private final MarkupCache markupCache;
	private final AdRequest adRequest;
	private final CacheCallback callback;
	private final BannerAdCacheManager.MarkupListener delegate;
	private boolean done = false;
	private final AdsProvider generator;
	
	public InterstitialCacheTask(MarkupCache markupCache, AdRequest adRequest, BannerAdCacheManager.MarkupListener delegate, CacheCallback callback, AdsProvider adsProvider) {
		this.markupCache = markupCache;
		this.adRequest = adRequest;
		this.callback = callback;
		this.delegate = delegate;
		if (adsProvider == null) {
			this.generator = new AdsProviderImpl();
		} else {
			this.generator = adsProvider;
		}
	}

	public boolean isDone() {
		return done;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		markupCache.clear();
		try {
			String markup = generator.getAds(adRequest);
			markupCache.store(markup);
			ObderenLog.debug("obderen.InterstitialCache", "Interstitial markup cache success");
		} catch (Exception e) {
			ObderenLog.info("obderen.InterstitialCache", "Error retrieving Interstitial markup for caching: " + e.getMessage());
		}
		// Set here as well as in onPostExecute, so isDone reports true as soon as the background
		// work ends, before the callbacks have run.
		done = true;
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		this.done = true;
		if(this.callback != null) {
			this.callback.onComplete();
		}
		if(this.delegate != null) {
			this.delegate.onMarkupReady(markupCache.getMarkup());
		}
	}
	
	public MarkupCache getMarkupCache() {
		return markupCache;
	}
}
