package unnamed;

/**
 * Told when an interstitial caching task has finished, whether or not it got markup.
 */
interface CacheCallback {
	void onComplete();
}
