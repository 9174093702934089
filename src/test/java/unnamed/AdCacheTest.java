package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obderen.sdk.AdSdkExample;
import com.obderen.sdk.BannerAdSize;
import com.obderen.sdk.DisplayBannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import support.TestServers;

@RunWith(RobolectricTestRunner.class)
public class AdCacheTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aFetchedAdIsShownAgainFromTheCacheForItsSize() throws Exception {
        TestServers.ads();
        Activity first = banner(BannerAdSize.SIZE_300x250);
        TestServers.waitFor(() -> shownAd(first) != null);
        // The second banner is read at once, with no wait, so equal data shows it came from the
        // cache rather than a new fetch.
        assertEquals(shownAd(first), shownAd(banner(BannerAdSize.SIZE_300x250)));
    }

    private Activity banner(BannerAdSize size) {
        return Robolectric.buildActivity(DisplayBannerActivity.class, AdSdkExample.banner(app, size)).setup().get();
    }

    private static String shownAd(Activity banner) {
        return shadowOf(adPage(banner)).getLastLoadData().data;
    }

    /** The web view of a DisplayBannerActivity. */
    static WebView adPage(Activity banner) {
        // The ad's web view belongs to the AdView that is the first child of the view with id 2.
        return ((AdView) ((ViewGroup) banner.findViewById(2)).getChildAt(0)).getWebView();
    }

    @Test
    public void markupExpiresAfterItsTimeAndIsFetchedAgain() throws Exception {
        AtomicInteger refreshes = new AtomicInteger();
        // refresh is overridden to count calls instead of fetching, so expiry can be observed
        // without a server.
        MarkupCache cache = new MarkupCache() {
            @Override
            protected void refresh() {
                refreshes.incrementAndGet();
            }
        };
        // After one second the cache calls refresh once, and getMarkup then throws until new
        // markup is stored.
        cache.expirySeconds = 1;
        cache.store("<p>ad</p>");
        assertEquals("<p>ad</p>", cache.getMarkup());
        TestServers.waitFor(() -> refreshes.get() == 1);
        assertThrows(MarkupCacheException.class, cache::getMarkup);
        cache.store("<p>next ad</p>");
        assertEquals("<p>next ad</p>", cache.getMarkup());
    }

    @Test
    public void bestFitIsTheWidestCachedSizeOnTheScreenElseTheLastTried() throws Exception {
        TestServers.ads();
        BannerAdCacheManager cache = new BannerAdCacheManager();
        cache(cache, BannerAdSize.SIZE_768x1024);
        // the screen is 320x470
        assertEquals(BannerAdSize.SIZE_768x1024, cache.findCachedAd(app, null, BannerAdSize.SIZE_300x250, true).size);
        // With only 768x1024 cached, nothing fits the screen and the last size tried is returned.
        // Once 300x50 and 320x50 are cached, 320x50 is the widest that fits within 320.
        cache(cache, BannerAdSize.SIZE_300x50);
        cache(cache, BannerAdSize.SIZE_320x50);
        assertEquals(BannerAdSize.SIZE_320x50, cache.findCachedAd(app, null, BannerAdSize.SIZE_300x250, true).size);
        // With false there is no fallback, and 300x250 itself was never cached, so the lookup
        // returns null.
        assertNull(cache.findCachedAd(app, null, BannerAdSize.SIZE_300x250, false));
    }

    private void cache(BannerAdCacheManager cache, BannerAdSize size) throws Exception {
        cache.cacheInterstitial(app, null, size, null);
        // Caching runs in the background; the helper returns only once that exact size can be
        // looked up.
        TestServers.waitFor(() -> cache.findCachedAd(app, null, size, false) != null);
    }
}
