/*
 * Keeps at most one background prefetch per banner size and answers lookups from the prefetches
 * that have finished. cacheInterstitial builds a request and a CacheRequestTask. startCaching runs
 * it as an InterstitialCacheTask, cancelling and clearing any older task for the same size.
 * findCachedAd returns markup for the exact size or, if asked, a best-fit size. The map is only
 * read or changed under the manager's lock.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;

import com.obderen.sdk.BannerAdSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class BannerAdCacheManager {

    /**
     * Passed to each InterstitialCacheTask as its delegate; BannerAdHelper implements it to show
     * the markup it receives.
     */
    public interface MarkupListener {
        public void onMarkupReady(String markup);
    }

    private AdsProvider adsProvider;
    private CacheCallback callback;
    private final Map<BannerAdSize, InterstitialCacheTask> cachedTasks = new HashMap<BannerAdSize, InterstitialCacheTask>();

    public BannerAdCacheManager() {
    }

    public synchronized void cacheInterstitial(Context context,
            AdParameters adParameters, BannerAdSize size, MarkupListener delegate) {
        ObderenLog.info("obderen.BannerAdCacheMgr", String.format(
                "Caching interstitial for size w=%d h=%d", size.getWidth(),
                size.getHeight()));

        // When offline this returns silently: no task is stored and the delegate is never called.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ObderenLog.debug("obderen.BannerAdCacheMgr",
                    "No internet connection to cache an interstitial");
            return;
        }

        BannerAd interstitialAd = new BannerAd(true);
        interstitialAd.setAdParameters(adParameters);
        AdRequest adsConfig = AdConfigFactory.createConfig(context,
                interstitialAd, size.getAdTypeId());

        // The task is given its config, size and this manager so that its refresh can call
        // startCaching again with the same values.
        CacheRequestTask bannerAdCache = new CacheRequestTask();
        bannerAdCache.setConfig(adsConfig);
        bannerAdCache.setSize(size);
        bannerAdCache.setCacheManager(this);

        startCaching(adsConfig, size, bannerAdCache, delegate);
    }

    public synchronized void startCaching(AdRequest config, BannerAdSize size,
            CacheRequestTask cache, MarkupListener delegate) {
        InterstitialCacheTask async = new InterstitialCacheTask(cache, config,
                delegate, callback, adsProvider);

        // The replaced task is cancelled and its markup cleared, so the map holds one task per
        // size.
        if (cachedTasks.containsKey(size)) {
            removeCache(size);
        }

        async.execute();
        cachedTasks.put(size, async);
    }

    public class CachedAd<X, Y> {
        public final X markup;
        public final Y size;

        public CachedAd(X markup, Y size) {
            this.markup = markup;
            this.size = size;
        }
    }

    /**
     * Returns null when the map is empty, or when the exact size has no ready markup and
     * useBestFit is false.
     */
    public CachedAd<String, BannerAdSize> findCachedAd(Context context,
            AdParameters adParameters, BannerAdSize size, boolean useBestFit) {
        CachedAd<String, BannerAdSize> result = null;

        if (!isEmpty()) {
            String requested = getCachedMarkup(size);
            if (requested != null) {
                result = new CachedAd<String, BannerAdSize>(requested, size);
            } else {
                if (useBestFit)
                    result = findBestFitCache(context);
            }
        }

        return result;
    }

    /**
     * Walks sizes from widest to narrowest, keeping each size that has ready markup and stopping
     * at the first one that fits on screen. If none fits, the narrowest ready size is returned.
     * Example: with 728x90 and 320x50 ready on a 480x800 screen, 728 is taken first and fails the
     * screen check. Then 320 replaces it, fits, and the loop stops.
     */
    private synchronized CachedAd<String, BannerAdSize> findBestFitCache(
            Context context) {
        CachedAd<String, BannerAdSize> result = null;

        for (BannerAdSize candidate : getSortedSizes()) {
            String markup = getCachedMarkup(candidate);
            if (markup == null) {
                continue;
            }

            result = new CachedAd<String, BannerAdSize>(markup, candidate);

            if (isSizeOnScreen(context, candidate)) {
                final String msg = "Interstitial size (%s) is in screen range.";
                ObderenLog.debug("obderen.BannerAdCacheMgr",
                        String.format(msg, candidate));
                break;
            }
        }

        if (result != null)
            ObderenLog.debug(
                    "obderen.BannerAdCacheMgr",
                    String.format("Returning interstitial size (%s) as best fit.",
                            result.size));

        return result;
    }

    private synchronized String getCachedMarkup(BannerAdSize size) {
        String result = null;

        if (!cachedTasks.containsKey(size)) {
            result = null;
        } else {
            InterstitialCacheTask cache = cachedTasks.get(size);
            // Markup is read only once the task has finished or reports isDone. A
            // MarkupCacheException is treated as expiry, and both expiry and a still-running task
            // yield null.
            if (cache.getStatus() == AsyncTask.Status.FINISHED || cache.isDone()) {
                try {
                    result = cache.getMarkupCache().getMarkup();
                } catch (MarkupCacheException e) {
                    final String msg = "Cache for interstitial (w=%d h=%d) has expired";
                    ObderenLog.warn("obderen.BannerAdCacheMgr",
                            String.format(msg, size.getWidth(), size.getHeight()));
                    result = null;
                }
            }
        }

        return result;
    }

    private static boolean isSizeOnScreen(Context context, BannerAdSize size) {
        Point point = DrawingUtils.getScreenSize(context);
        ObderenLog.debug(
                "obderen.BannerAdCacheMgr",
                String.format("Screen size: Width=%d Height=%d", point.x, point.y));

        // Both dimensions must fit within the screen size; an equal dimension counts as fitting.
        return size.getWidth() <= point.x
                && size.getHeight() <= point.y;
    }

    /**
     * Sorts a copy, so ALL_SIZES keeps its order. Sizes are ordered by width only, widest first.
     * Collections.sort is stable, so equal widths keep their ALL_SIZES order.
     */
    private List<BannerAdSize> getSortedSizes() {
        List<BannerAdSize> all = new ArrayList<BannerAdSize>();
        all.addAll(BannerAdSize.ALL_SIZES);

        Collections.sort(all, new Comparator<BannerAdSize>() {
            @Override
            public int compare(BannerAdSize lhs, BannerAdSize rhs) {
                int result = 0;

                if (lhs.getWidth() > rhs.getWidth()) {
                    result = -1;
                } else if (lhs.getWidth() < rhs.getWidth()) {
                    result = 1;
                }

                return result;
            }
        });

        return all;
    }

    private synchronized boolean isEmpty() {
        return cachedTasks.size() == 0;
    }

    public synchronized void removeCache(BannerAdSize size) {
        if (cachedTasks.containsKey(size)) {
            cancelTask(cachedTasks.get(size));
            cachedTasks.remove(size);
        }
    }

    /**
     * A finished task is not cancelled, but its markup cache is cleared in every case.
     */
    private void cancelTask(InterstitialCacheTask cacheItem) {
        if (cacheItem.getStatus() != AsyncTask.Status.FINISHED) {
            cacheItem.cancel(true);
        }
        cacheItem.getMarkupCache().clear();
    }

}
